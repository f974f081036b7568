package via.rider.features.home_search_screen

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import via.rider.start.AppStart

/**
 * The home search drawer, which the home map shows once its map is ready (the rider logged in on the backend stand-in),
 * lists the backend's search results for a query typed into the destination field: the start command's replay.
 */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeSearchDrawerTest {
    @Test
    fun typedQueryListsStandInResults() {
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;" +
            "click:toolbar_button;wait:3000;wait:2000;tapText:Where;wait:2000;type:drawerContainer=Harbour;wait:3000")
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        val shown = File("target/app-start/views.txt").readLines().filter { "compose \"" in it }.map { it.trim() }
        // The field shows the query once; the results list it again under its header.
        assertTrue(shown.joinToString(), "compose \"Results\"" in shown && shown.count { it == "compose \"Harbour\"" } >= 2)
    }
}
