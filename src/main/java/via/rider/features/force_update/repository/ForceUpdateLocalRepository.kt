package via.rider.features.force_update.repository

import dagger.hilt.android.qualifiers.ApplicationContext
import android.content.Context
import javax.inject.Inject
import via.rider.util.app_version.AppVersion

/** The recommended version the rider already put off, so its dialog is not shown again. */
class ForceUpdateLocalRepository @Inject constructor(@ApplicationContext context: Context) {
    private val preferences = context.getSharedPreferences("force_update", Context.MODE_PRIVATE)

    fun getShownRecommendedVersion(): AppVersion? = AppVersion.parseOrNull(preferences.getString(KEY, null))

    fun setShownRecommendedVersion(version: AppVersion) {
        preferences.edit().putString(KEY, version.toString()).apply()
    }

    private companion object {
        const val KEY = "shown_recommended_version"
    }
}
