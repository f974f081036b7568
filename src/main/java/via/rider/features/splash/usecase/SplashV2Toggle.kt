/*
 * Reads the splash V2 switch from a boolean app resource, so its value is fixed by the build and
 * resource configuration.
 */
package via.rider.features.splash.usecase

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import android.content.Context
import hinwech.neumunster.R

class SplashV2Toggle @Inject constructor(@ApplicationContext private val context: Context) {

    fun isSplashV2Enabled(): Boolean {
        return context.resources.getBoolean(R.bool.splash_v2_enabled)
    }
}
