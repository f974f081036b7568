package via.rider.activities.support

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import hinwech.neumunster.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import via.rider.activities.MapActivityKt
import via.rider.activities.tickets.AddTicketActivity
import via.rider.activities.tickets.FlutterRemoteTicketsActivity
import via.rider.activities.tickets.NativeTicketsActivity
import via.rider.activities.tickets.RemoteTicketsStage
import via.rider.activities.tickets.WebRemoteTicketsActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.backend.BackendStandIn
import via.rider.components.support.SupportItemView
import via.rider.components.QrBasicScanView
import via.rider.interfaces.web.WebJsBridge
import via.rider.start.AppStart
import via.rider.start.HomeMapTest

/**
 * Support and tickets as a logged-in rider reaches them from the home map: the support center's contacts and the
 * email with the app's logs, the tickets pages the backend names, scanned tickets with the backend's messages, the
 * tickets' images, and the tickets screen from a link to the purchase page.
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

    @Test
    fun ticketsPagesScansAndImagesComeFromTheBackend() = withBackend { server ->
        val map = HomeMapTest.openHomeMap()
        map.openWebTickets(RemoteTicketsStage.PURCHASE_TICKETS)
        assertTicketsPage(next(map), server.url("/web/purchase_tickets"), server.hostName)
        // Scanned tickets: each is added with the backend's message; its button opens the rider's tickets.
        val add = Robolectric.buildActivity(AddTicketActivity::class.java,
            AddTicketActivity.createIntent(map, AccessFromScreenEnum.SideMenu.value, null)).setup().get()
        // The scanner asks for the camera first (the rider has not answered yet).
        assertEquals(listOf(Manifest.permission.CAMERA), next(add).getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!.toList())
        for (code in listOf("TICKET-4711", "TICKET-0815")) {
            add.findViewById<QrBasicScanView>(R.id.qrScanView).qrScanResultListener!!.onQrScanned(code)
            await { dialogText(R.id.tvDialogMessage) == "Ticket $code is in your tickets now." }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
            assertTicketsPage(next(add), server.url("/web/rider_tickets"), server.hostName)
        }
        // Entering a ticket by hand opens the backend's page for it.
        add.findViewById<View>(R.id.tvEnterManually).performClick()
        assertTicketsPage(next(add), server.url("/web/add_ticket"), server.hostName)
        // The tickets screen shows each ticket's image.
        val tickets = Robolectric.buildActivity(NativeTicketsActivity::class.java, NativeTicketsActivity.createIntent(map)).setup().get()
        await { tickets.findViewById<View>(R.id.ticket_view)?.visibility == View.VISIBLE }
        assertEquals(2, tickets.findViewById<ViewPager>(R.id.ticketsViewPager).adapter!!.count)
        // A link to the purchase page opens the tickets screen.
        val linked = Robolectric.buildActivity(MapActivityKt::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("viarider://menu?page=purchase"))).setup().get()
        assertFalse(Robolectric.buildActivity(FlutterRemoteTicketsActivity::class.java, next(linked)).setup().get().isFinishing)
    }

    /** The web tickets page tells the page on the backend's domain who the rider is, and a page the rider follows a link to elsewhere nobody. */
    @Test
    fun webTicketsPageTellsOnlyItsAllowedDomainsWhoTheRiderIs() = withBackend { server ->
        val map = HomeMapTest.openHomeMap()
        map.openWebTickets(RemoteTicketsStage.PURCHASE_TICKETS)
        val intent = next(map).setClass(map, WebRemoteTicketsActivity::class.java)
        val web = Robolectric.buildActivity(WebRemoteTicketsActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.webview)
        val bridge = shadowOf(web).getJavascriptInterface("WebviewJsInterface") as WebJsBridge
        fun whosAskingOn(page: String): String { shadowOf(web).webViewClient.onPageStarted(web, page, null); return bridge.getWhosAsking() }
        assertNotEquals("{}", whosAskingOn(server.url("/web/purchase_tickets").toString()))
        assertEquals("{}", whosAskingOn("https://example.org/help"))
    }

    private fun assertTicketsPage(intent: Intent, page: okhttp3.HttpUrl, host: String) {
        assertEquals(FlutterRemoteTicketsActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getStringExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_URL_TO_LOAD")!!.startsWith("$page?lang="))
        assertEquals(listOf(host), intent.getStringArrayListExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS"))
    }

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(id)?.text?.toString()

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
}
