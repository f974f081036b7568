/*
 * Supplies the reCAPTCHA site key from a string resource read through the application context.
 */
package via.rider.features.recaptcha

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import hinwech.neumunster.R
import javax.inject.Inject
import via.rider.features.debug.settings.repository.DevSettingsRepository

class RecaptchaKeyProvider @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val devSettingsRepository: DevSettingsRepository,
) {

    fun getRecaptchaKey(): String {
        return appContext.getString(R.string.string_recaptcha_key)
    }
}
