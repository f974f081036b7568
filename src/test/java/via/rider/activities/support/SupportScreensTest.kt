package via.rider.activities.support

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import hinwech.neumunster.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import via.rider.account.AccountRepository
import via.rider.activities.tickets.NativeTicketsActivity
import via.rider.backend.BackendStandIn
import via.rider.components.CustomTextView
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.infra.frontend.repository.core.Status
import via.rider.model.viewModel.tickets.TicketsViewModel
import via.rider.start.AppStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.io.File

/**
 * The tickets screen loads the rider's tickets from the backend: none at first, then the one the rider added.
 * The help center lists the support actions the backend offers; tapping one opens its details.
 * The city's force update and error announcements show after the login; its SSO page logs a rider in.
 */
@RunWith(AppStart.Runner::class)
class SupportScreensTest {
    @Test
    fun ticketsScreenShowsTheRidersTickets() {
        BackendStandIn.start()
        try {
            val accounts = AccountRepository(RuntimeEnvironment.getApplication())
            accounts.saveCredentials(42L, "token-42")
            val controller = Robolectric.buildActivity(NativeTicketsActivity::class.java).setup()
            val screen = controller.get()
            await { screen.findViewById<CustomTextView>(R.id.emptyViewMessage).text.isNotEmpty() }
            assertEquals("You have no tickets yet", screen.findViewById<CustomTextView>(R.id.emptyViewMessage).text.toString())

            val tickets = ViewModelProvider(screen)[TicketsViewModel::class.java]
            tickets.getAddExistingTicketLiveData().observeForever { }
            tickets.addExistingTicket(accounts.getCredentials().orElse(null), null, null, listOf(ScanTicketDetails("ticket_code", "T-77")))
            await { tickets.getAddExistingTicketLiveData().value?.status == Status.SUCCESS }
            // Coming back to the screen reloads the list.
            controller.pause().resume()
            await { screen.findViewById<View>(R.id.ticketsView).visibility == View.VISIBLE }
            assertEquals(1, screen.findViewById<ViewPager>(R.id.ticketsViewPager).adapter!!.count)
            assertEquals("Your tickets", screen.findViewById<CustomTextView>(R.id.tvScreenTitle).text.toString())
        } finally {
            BackendStandIn.stop()
        }
    }

    @Test
    fun supportCenterActionOpensItsDetails() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        BackendStandIn.start()
        try {
            AccountRepository(RuntimeEnvironment.getApplication()).saveCredentials(42L, "token-42")
            // As the splash screen does: the city's toggles (the backend's turn the support actions on).
            val toggles = GlobalScope.async { FeatureToggleEntryPoint.resolve().getFeatureTogglesUseCase().execute() }
            await { toggles.isCompleted }
            val center = Robolectric.buildActivity(SupportCenterActivity::class.java).setup().get()
            await { center.findViewById<RecyclerView>(R.id.rvSupportItemsList).childCount > 0 }
            // The rider taps the first row, the backend's action.
            center.findViewById<View>(R.id.llSupportItemContainer).performClick()
            await { shadowOf(center).peekNextStartedActivity() != null }
            val action = Robolectric.buildActivity(SupportActionActivity::class.java, shadowOf(center).nextStartedActivity).setup().get()
            assertEquals("Lost an item?", action.findViewById<CustomTextView>(R.id.tvIssueTitle).text.toString())
            assertEquals("Email support", action.findViewById<android.widget.TextView>(R.id.cbIssueAction).text.toString())
        } finally {
            BackendStandIn.stop()
        }
    }

    /** A city that requires a newer app than this one (4.30.0): after the login the home map asks the rider to update. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cityRequiringANewerAppAsksForAnUpdate() {
        val dialog = startLoggingIn("secret1", "backend.required_app_version" to "9.0.0")
        assertTrue(dialog.joinToString("\n"), "compose \"Update required\"" in dialog.map { it.substringBefore(" @") })
    }

    /** A city that explains its errors in announcements whose button opens its help page: a login without a password shows one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun errorAnnouncementOffersTheCitysPage() {
        val dialog = startLoggingIn("", "backend.error_announcement" to "OPEN_URL").joinToString("\n")
        assertTrue(dialog, "\"A password is required\"" in dialog && "\"Read more\"" in dialog)
    }

    /** An error announcement whose button opens the login screen is the only dialog: no generic error dialog covers it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun loginScreenAnnouncementIsTheOnlyDialog() {
        val dialog = startLoggingIn("", "backend.error_announcement" to "OPEN_LOGIN_SCREEN").joinToString("\n")
        assertTrue(dialog, "\"We could not do that\"" in dialog && "\"A password is required\"" in dialog)
    }

    /** The city's SAML sign-in page hands the account of a known rider to the app's HtmlViewer bridge: the rider is logged in on the map. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ssoPageLogsTheRiderIn() {
        val account = JSONObject.quote("""{"X-rider-account-data":{"existing_rider_account":{"whos_asking":{"id":1001,"auth_token":"token-1001"}}}}""")
        startLoggingIn("secret1", "app.extras" to "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD=http://127.0.0.1:8080/sso/login," +
            "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE=SAML,via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL=http://127.0.0.1:8080/sso/done",
            ";open:via.rider.activities.WebLoginActivity;page:http://127.0.0.1:8080/sso/done?x=1;js:HtmlViewer.getHTML($account);wait:3000")
        assertEquals("activity via.rider.activities.MapActivityKt", File("target/app-start/views.txt").readLines().first())
    }

    /** A rider with a card on file buys a day pass and a single ride on the tickets page (its sheet closes with each); the tickets screen pages from one to the other. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ticketsBoughtWithTheRidersCardArePaged() {
        fun buy(type: String) = "dart:onPurchaseMake('{\"$type\":1}','2.75','$');wait:1000;tapText:Confirm;wait:4000;"
        startLoggingIn("secret1", "app.location" to "40.7128,-74.0060", ";tap:menuDrawer;wait:1500;tapText:Billing;wait:4000;type:custom_card_number_tv=5555555555554444;" +
            "type:custom_exp_date_tv=11/29;type:custom_security_tv=737;tap:btnSave;wait:5000;back;wait:1000;back;wait:1000;tap:menuDrawer;wait:1500;tapText:Buy tickets;wait:4000;" +
            buy("day_pass") + buy("single_ride") + "open:via.rider.activities.tickets.NativeTicketsActivity;wait:4000;tap:ticketRightButton;wait:2000")
        val views = File("target/app-start/views.txt").readLines().map { it.trim() }
        assertEquals("activity " + NativeTicketsActivity::class.java.name, views.first())
        assertTrue(views.joinToString("\n"), views.any { "#ticketLeftButton" in it } && views.none { "#ticketRightButton" in it })
    }

    /** A city that lets riders go without a payment method: buying credit with none shows its announcement, text above the buttons. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun skipBillingAnnouncementShowsItsTextAboveItsButtons() {
        val dialog = startLoggingIn("secret1", "backend.skip_billing" to "on",
            ";tap:menuDrawer;wait:1500;tapText:Ride credit;wait:4000;tap:purchase_options_card_view;wait:1000;tapText:Confirm;wait:4000")
        val top = listOf("#tvTitle \"Add a payment method\"", "#tvMessage", "#btnPositive \"Add payment method\"", "#btnNegative \"Not now\"")
            .map { id -> dialog.first { id in it }.substringAfter(" @").substringAfter(',').substringBefore(' ').toInt() }
        assertEquals(dialog.joinToString("\n"), top.sorted(), top)
    }

    /** The ticket scanner, once the camera is allowed, shows the camera's picture below its texts and no empty toolbar button. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ticketScannerShowsTheCamerasPicture() {
        startLoggingIn("secret1", "app.location" to "40.7128,-74.0060", ";tap:menuDrawer;wait:1500;tapText:Scan a ticket;grant:android.permission.CAMERA;wait:3000")
        val views = File("target/app-start/views.txt").readLines().map { it.trim() }
        val preview = views.first { "#cameraPreview" in it }
        assertTrue(views.joinToString("\n"), "zero-size" !in preview && views.none { "#toolbar_button" in it })
    }

    /** Starts the app with the city's [setting] and logs in as rider@example.com, then takes the steps [then]; returns the lines of the dialog shown. */
    private fun startLoggingIn(password: String, setting: Pair<String, String>, then: String = ""): List<String> {
        System.setProperty(setting.first, setting.second)
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=$password;click:toolbar_button;wait:5000$then")
        try { AppStart().start() } finally { System.clearProperty("app.actions"); System.clearProperty(setting.first) }
        return File("target/app-start/views.txt").readLines().map { it.trim() }.dropWhile { it != "dialog" }
    }
}

/** Runs the main thread's work until [condition] holds (10 s at most): the support tests wait for the backend's replies so. */
internal fun await(condition: () -> Boolean) {
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(100)
    }
    error("timed out")
}
