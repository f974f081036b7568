package via.rider.activities.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import hinwech.neumunster.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import via.rider.backend.BackendStandIn
import via.rider.components.support.SupportItemView
import via.rider.start.AppStart
import via.rider.start.HomeMapTest

/**
 * Support as a logged-in rider reaches it from the home map: the support center's contacts and the email with the
 * app's logs.
 */
@RunWith(AppStart.Runner::class)
class SupportSystemTest {
    @Test
    fun supportCenterOffersTheCitysContactsAndEmailsTheLogs() = withBackend {
        val map = HomeMapTest.openHomeMap()
        map.openHelpCenter(null, "side_menu", false)
        val center = Robolectric.buildActivity(SupportCenterActivity::class.java, next(map)).setup().get()
        await { rows(center).containsKey("Legal") }
        assertEquals(listOf("I lost an item", "Call us", "Email us", "Legal"), rows(center).keys.toList())
        assertNotNull(center.findViewById<Toolbar>(R.id.toolbar).findViewById<View>(R.id.ivGoToReferFriends))
        // Email us: the email app is offered the support address and the app's zipped logs.
        rows(center).getValue("Email us").findViewById<View>(R.id.llSupportItemContainer).performClick()
        val email = next(center).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(email.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!.endsWith(".zip"))
    }

    private fun rows(center: Activity): Map<String, View> {
        val list = center.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSupportItemsList)
        return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<SupportItemView>()
            .associateBy { it.findViewById<TextView>(R.id.tvSupportItemText).text.toString() }
    }

    private fun next(activity: Activity): Intent {
        await { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    private fun withBackend(test: (okhttp3.mockwebserver.MockWebServer) -> Unit) {
        val server = BackendStandIn.start()
        try { test(server) } finally { BackendStandIn.stop() }
    }

    private fun await(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(100)
        }
        error("timed out")
    }
}
