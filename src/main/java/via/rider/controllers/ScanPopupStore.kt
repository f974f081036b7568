/*
 * Persists one boolean in a private SharedPreferences file so the scan popup flag survives app
 * restarts. As a Hilt singleton on the application context, it is shared by every class it is
 * injected into.
 */
package via.rider.controllers

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Remembers whether the rider has already been through the scan-the-vehicle popup, across launches. */
@Singleton
class ScanPopupStore @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun isShown(): Boolean = preferences.getBoolean(KEY_SHOWN, false)

    fun setShown(shown: Boolean) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so an
        // immediate isShown() already sees it.
        preferences.edit().putBoolean(KEY_SHOWN, shown).apply()
    }

    private companion object {
        const val PREFERENCES = "via.rider.controllers.SCAN_POPUP"
        const val KEY_SHOWN = "scan_popup_shown"
    }
}
