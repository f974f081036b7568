/*
 * Installs the AndroidX launch splash screen on the given activity, and only when the Splash V2
 * toggle is on, also paints the navigation bar grey and lets the window draw into short-edge
 * display cutouts.
 */
package via.rider.features.splash.ui

import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import hinwech.neumunster.R
import via.rider.features.splash.usecase.SplashV2Toggle

object SplashScreenInstaller {
    fun install(activity: AppCompatActivity) {
        activity.installSplashScreen()

        val isSplashV2Enabled = SplashV2Toggle(activity).isSplashV2Enabled()

        if (isSplashV2Enabled) {
            activity.window.navigationBarColor =
                ContextCompat.getColor(activity, R.color.plex_grey_scale50)
            // Short-edge mode lets content extend into cutouts on the short screen edges, such as
            // a top notch in portrait.
            activity.window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}
