package via.rider.activities

import android.os.Looper
import android.view.View
import android.widget.TextView
import hinwech.neumunster.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import via.rider.backend.BackendStandIn
import via.rider.components.ViaDrawerLayout
import via.rider.start.AppStart
import via.rider.start.HomeMapTest
import java.io.File

/** The home map's jobs as a rider reaches them from the logged-in map. */
@RunWith(AppStart.Runner::class)
class MapJobsTest {
    private fun idle(times: Int = 10) = repeat(times) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }

    /** The toolbar's menu button opens the side menu with the configuration's entries; an entry opens its screen, a second tap closes the menu. */
    @Test
    fun sideMenuOpensFromToolbar() {
        BackendStandIn.start()
        try {
            val map = HomeMapTest.openHomeMap()
            val drawer = map.findViewById<ViaDrawerLayout>(R.id.drawerLayout)
            map.findViewById<View>(R.id.menuDrawer).performClick()
            idle()
            assertTrue(drawer.isStartDrawerOpen)
            val favorites = map.findViewById<View>(R.id.drawer_favorites_btn)
            assertTrue(map.findViewById<View>(R.id.drawer_history_btn).isShown)
            favorites.performClick()
            idle()
            assertEquals(FavoritesActivity::class.java.name, shadowOf(map).nextStartedActivity.component?.className)
            map.findViewById<View>(R.id.menuDrawer).performClick()
            idle()
            assertFalse(drawer.isStartDrawerOpen)
        } finally {
            BackendStandIn.stop()
        }
    }

    /** Back on the proposal asks whether to cancel it: the activity's dialog queue shows the dialog while the map is resumed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun backOnProposalShowsQueuedCancelDialog() {
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;" +
            "click:toolbar_button;wait:5000;tapText:Where;wait:2000;type:drawerContainer=Harbour;wait:3000;tapText:Harbour@1;wait:6000;back;wait:2000")
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        val lines = File("target/app-start/views.txt").readLines().map { it.trim() }
        assertTrue(lines.joinToString("\n"), "dialog" in lines)
    }
}
