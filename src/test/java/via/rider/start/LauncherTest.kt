/*
 * Checks that, with nobody logged in, opening the app's launch intent makes the map activity
 * finish while it is created and start Get Started next. The test reads Robolectric's record of
 * the activities it started.
 */
package via.rider.start

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import via.rider.activities.MapActivityKt
import via.rider.features.splash.ui.GetStartedActivity

/** The launcher: with nobody logged in it hands the rider on to Get Started and finishes. */
@RunWith(AppStart.Runner::class)
class LauncherTest {
    @Test
    fun loggedOutLauncherOpensGetStarted() {
        val app = RuntimeEnvironment.getApplication()
        // Only create() runs, so the hand-off to Get Started must happen in onCreate for the
        // assertions below to hold.
        val launcher = Robolectric.buildActivity(MapActivityKt::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).create().get()
        assertTrue(launcher.isFinishing)
        assertEquals(GetStartedActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }
}
