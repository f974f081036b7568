package via.rider.start

import android.util.TypedValue
import androidx.appcompat.app.AppCompatActivity
import hinwech.neumunster.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The build's resource chain: the app R resolves in the resource APK and the manifest's theme is applied. */
@RunWith(AppStart.Runner::class)
class BuildChainTest {
    @Test
    fun activityStartsWithAppResourcesAndTheme() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        assertEquals("app_name", activity.resources.getResourceEntryName(R.string.app_name))
        val value = TypedValue()
        assertTrue(activity.theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, value, true))
    }
}
