/*
 * Drives the rider app's payment screens under Robolectric in two ways. Some tests build each
 * activity from the intent the previous screen started and then work its views directly. Others
 * put a semicolon-separated action script in system properties, run AppStart, and read the view
 * dump it writes to target/app-start/views.txt. The helpers find views by resource name, type into
 * plain TextViews or into Compose fields through their SetText action, send real touch events, and
 * poll conditions while idling the main looper. State carries from step to step through
 * AccountManager's account data and ProfileUtils' personas, and the assertions read both directly.
 */
package via.rider.features.payments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import via.rider.account.AccountRepository
import via.rider.account.data_manager.AccountManager
import via.rider.activities.EditPaymentMethodsActivityKt
import via.rider.activities.LoginActivity
import via.rider.activities.MapActivityKt
import via.rider.backend.BackendStandIn
import via.rider.features.payments.activity.EditCreditCardActivityKT
import via.rider.features.splash.ui.GetStartedActivity
import via.rider.start.AppStart
import via.rider.start.HomeMapTest
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import via.rider.activities.PromoCodesActivity
import via.rider.activities.RideCreditActivity
import via.rider.activities.ViaPassActivity
import via.rider.model.NavigationDrawerItem
import via.rider.activities.AddProfileActivity
import via.rider.activities.ChangePaymentMethodActivity
import via.rider.activities.EditPersonaInfoActivity
import via.rider.activities.EditProfileActivity
import via.rider.activities.ProfileActivity
import via.rider.frontend.entity.person.PersonaType
import via.rider.util.ProfileUtils
import android.webkit.WebView
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertNull
import via.rider.activities.WebPaymentsActivity
import via.rider.features.payments.activity.PaymentDrawerActivity

/** Payments from the side menu, the billing link and the tickets' payment button: cards, credit, promo codes, passes and business profiles. */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaymentsTest {
    /**
     * The Robolectric application, used for system services, the package manager and for building
     * intents.
     */
    private val app = RuntimeEnvironment.getApplication()

    private lateinit var backend: MockWebServer

    /**
     * Runs before every test. It starts the backend and gives the active network the internet
     * capability, so code asking ConnectivityManager about the active network sees internet
     * access.
     */
    @Before fun start() {
        backend = BackendStandIn.start()
        // As on a device: the active network reaches the internet.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Shadow capabilities with only NET_CAPABILITY_INTERNET added, bound below to whatever
        // network is currently active.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }
    /**
     * JUnit runs this after every test, failing ones included, so each test starts a fresh
     * backend.
     */
    @After fun stop() { BackendStandIn.stop() }

    /**
     * Credit from the side menu: a promo code the service gives out adds its credit once (a second use and an unknown code are
     * refused); ride credit and passes list the options the account offers.
     */
    @Test
    fun promoCodeAddsCreditOnceAndCreditAndPassesListTheirOptions() {
        // Every later screen in this test is built from the intent this map activity last started.
        val map = HomeMapTest.openHomeMap()
        // The order matters. The first use adds credit. The same code in upper case is then
        // expected to be refused as already used, so the match ignores case. The unknown code is
        // refused too.
        for ((code, shown) in listOf("spring25" to "25.00 of ride credit was added to your account", "SPRING25" to "You already used the promo code SPRING25",
            "NOPE" to "The promo code NOPE is not valid")) {
            // Selecting the drawer item starts an activity. nextStartedActivity pops that intent,
            // and setup() runs create, start and resume on it.
            map.onMenuItemSelected(NavigationDrawerItem.PROMO_CODES, null)
            val promo = Robolectric.buildActivity(PromoCodesActivity::class.java, shadowOf(map).nextStartedActivity).setup().get()
            type(promo, "promo_code_et", code)
            find(promo, "toolbarDone")!!.performClick()
            // The match is exact, so any change in the message wording fails here.
            waitFor { dialogText() == shown }
            // Closes the message so the next round's wait only matches the dialog that round
            // opens.
            ShadowDialog.getLatestDialog().findViewById<View>(hinwech.neumunster.R.id.btnPositive).performClick()
        }
        // Still 25.00 after three attempts, so only the first use counted.
        assertEquals("25.00", AccountManager.get().getData().value?.riderAccount?.accountBalance?.balanceAsString)

        map.onMenuItemSelected(NavigationDrawerItem.RIDE_CREDIT, null)
        val credit = Robolectric.buildActivity(RideCreditActivity::class.java, shadowOf(map).nextStartedActivity).setup().get()
        val options = find(credit, "purchase_options_list") as RecyclerView
        // Both conditions are needed: the adapter can report two items before the first row is
        // laid out, and the tap below needs that row.
        waitFor { options.adapter?.itemCount == 2 && options.getChildAt(0) != null }
        // Nothing is charged here: the backend refuses the purchase (unpaid, or with no card on file, as earlier tests left this rider).
        val refused = setOf("The payment was not completed: this service charges no card", "Add a payment method to buy this")
        // The first option asks for confirmation with its price, then the backend answers with one
        // of the refusals.
        options.getChildAt(0).findViewById<View>(hinwech.neumunster.R.id.purchase_options_card_view).performClick()
        waitFor { dialogText() == "Buy 10.00 of ride credit for 10.00?" }
        ShadowDialog.getLatestDialog().findViewById<View>(hinwech.neumunster.R.id.btnPositive).performClick()
        waitFor { dialogText() in refused }
        ShadowDialog.getLatestDialog().findViewById<View>(hinwech.neumunster.R.id.btnPositive).performClick()

        map.onMenuItemSelected(NavigationDrawerItem.VIAPASS, null)
        val passes = Robolectric.buildActivity(ViaPassActivity::class.java, shadowOf(map).nextStartedActivity).setup().get()
        // A local function that looks the list up again on every call, because the view may not
        // exist yet; the safe cast then gives null instead of throwing.
        fun passOptions() = find(passes, "subscription_options_list") as? RecyclerView
        waitFor { passOptions()?.adapter?.itemCount == 1 && passOptions()?.getChildAt(0) != null }
        // Unlike ride credit, the pass goes straight to a refusal with no confirmation dialog in
        // between.
        passOptions()!!.getChildAt(0).findViewById<View>(hinwech.neumunster.R.id.purchase_options_card_view).performClick()
        waitFor { dialogText() in refused }
        // The balance is unchanged, so neither refused purchase touched the credit.
        assertEquals("25.00", AccountManager.get().getData().value?.riderAccount?.accountBalance?.balanceAsString)
    }

    /**
     * The tickets' payment button (Buy tickets from the side menu; the page asks for the payment methods) opens the payment drawer
     * under its title, which opens no card editor as it starts; the rider adds two cards in it (the one added last becomes the
     * default) and picks the first after asking.
     */
    @Test
    fun ticketsPaymentButtonOpensPaymentDrawerWhichPicksTheDefault() {
        // Builds the script fragment that adds one card: tap Add, enter number, expiry and
        // security code, save, then wait in milliseconds. Only the last four digits are matched
        // later.
        val card = { number: String -> "tap:add_card_button;wait:4000;type:custom_card_number_tv=$number;type:custom_exp_date_tv=11/29;type:custom_security_tv=737;tap:btnSave;wait:5000;" }
        // Read during this run and cleared in the finally below, even if the replay throws, so
        // later tests don't inherit it.
        System.setProperty("backend.max_cards", "3")
        // Logs in, opens Buy tickets, calls onPaymentMethodsClicked through the dart: action, adds
        // two cards, taps a row of rvCards, and confirms with Yes.
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;" +
            "tap:menuDrawer;wait:1000;tapText:Buy tickets;wait:4000;dart:onPaymentMethodsClicked();wait:3000;" + card("5555555555554444") + card("4111111111111111") +
            "row:rvCards@1;wait:2000;tapText:Yes;wait:4000")
        try { AppStart().start() } finally { System.clearProperty("app.actions"); System.clearProperty("backend.max_cards") }
        // The first trimmed line names the activity on top when the replay ended; the others
        // describe views as class, #id and quoted text.
        val views = File("target/app-start/views.txt").readLines().map { it.trim() }
        assertEquals("activity " + PaymentDrawerActivity::class.java.name, views.first())
        // The failure message is the whole dump, so a failing run shows what was on screen.
        assertTrue(views.joinToString("\n"), views.any { it.startsWith("via.rider.components.CustomButton #add_card_button \"Add payment method\"") } &&
            views.any { it.startsWith("compose \"Billing\"") })
        // The card ending 4444 was added first. Its being the default at the end means the pick
        // after Yes overrode the later card's default.
        val mastercard = AccountManager.get().getData().value!!.riderAccount!!.paymentMethodDetails!!.first { it.viewableCardDetails?.lastFourDigits == "4444" }
        assertEquals(mastercard.id, ProfileUtils.getActivePersona()?.defaultPaymentMethodId)
    }

    /** Billing shows the default method of the rider's profile, and lists the business profile the rider adds from it. */
    @Test
    fun billingShowsProfilesMethodAndListsAddedBusinessProfile() {
        // Logs in, adds a card on Billing, opens a row of rvPaymentDefaults, enters the business
        // email, picks a card and creates the profile.
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;" +
            "tap:menuDrawer;wait:1000;tapText:Billing;wait:4000;type:custom_card_number_tv=5555555555554444;type:custom_exp_date_tv=11/29;type:custom_security_tv=737;tap:btnSave;wait:5000;" +
            "row:rvPaymentDefaults@2;wait:3000;type:etEmail=jane.doe@acme-works.example;tap:tvNext;wait:5000;row:rvCards@1;wait:1000;tap:btnCreate;wait:5000")
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        val views = File("target/app-start/views.txt").readLines().map { it.trim() }
        // The run ends back on Billing, whose rows show the profile's card digits and the Business
        // profile name.
        assertEquals("activity " + EditCreditCardActivityKT::class.java.name, views.first())
        assertTrue(views.joinToString("\n"), views.any { it.startsWith("via.rider.components.CustomTextView #tvProfileCCInfo \"4444\"") } &&
            views.any { it.startsWith("via.rider.components.CustomTextView #tvProfileName \"Business\"") })
    }

    /** A city whose cards are added on its billing page: billing opens that page, and the card the page takes reaches the account. */
    @Test
    fun billingOpensCitysBillingPageWhoseCardReachesAccount() {
        // Cleared in the finally, so a failure before then still restores the property.
        System.setProperty("backend.web_payment_processor", "on")
        try {
            // Leaves stored credentials and account data behind, with the map it used destroyed.
            logIn()
            // setClass makes Robolectric build MapActivityKt itself with the menu link as its
            // data.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("viarider://menu?page=billing_page")).setClass(app, MapActivityKt::class.java)
            val map = Robolectric.buildActivity(MapActivityKt::class.java, link).setup().get()
            // Lets the map handle the link and start Billing before its intent is popped.
            settle()
            val billing = Robolectric.buildActivity(EditCreditCardActivityKT::class.java, shadowOf(map).nextStartedActivity).setup().get()
            // Billing starts the web page after some delay, so the test polls for the intent
            // rather than popping it right away.
            waitFor { shadowOf(billing).peekNextStartedActivity() != null }
            val page = Robolectric.buildActivity(WebPaymentsActivity::class.java, shadowOf(billing).nextStartedActivity).setup().get()
            val web = find(page, "webview") as WebView
            waitFor { shadowOf(web).lastLoadedUrl != null }
            // The rider enters a card on the page (as its browser would, here by HTTP); the page hands its token to the app's bridge.
            val sent = shadowOf(web).lastLoadedUrl.toHttpUrl().resolve("/web/add_payment_method/card?number=5555555555554444")!!
            // Fetches the page's answer directly. Its body carries an onComplete call whose first
            // quoted argument is the token.
            val answer = OkHttpClient().newCall(Request.Builder().url(sent).build()).execute().body!!.string()
            // Tells the page's WebViewClient the card URL finished loading, as a real WebView
            // would after navigating there.
            shadowOf(web).webViewClient.onPageFinished(web, sent.toString())
            // Group 1 is the text between the quotes, so onComplete('abc' gives abc. The !! fails
            // the test if the body has no such call.
            val token = Regex("onComplete\\('([^']+)'").find(answer)!!.groupValues[1]
            (shadowOf(web).getJavascriptInterface("PaymentWebViewJS") as WebPaymentsActivity.PaymentWebViewJS).onComplete(token, 0, null)
            // Passes only once the account the app holds lists a card ending 4444.
            waitFor { AccountManager.get().getData().value?.riderAccount?.paymentMethodDetails.orEmpty().any { it.viewableCardDetails?.lastFourDigits == "4444" } }
        } finally {
            System.clearProperty("backend.web_payment_processor")
        }
    }

    /** A business profile from the profile's list: added with the rider's card, its row edits its email, then removes it after asking. */
    @Test
    fun businessProfileFromProfileEditsItsEmailAndIsRemoved() {
        // A card is added first because the business profile below is created by picking one.
        val map = HomeMapTest.openHomeMap()
        map.onMenuItemSelected(NavigationDrawerItem.BILLING, null)
        val billing = Robolectric.buildActivity(EditCreditCardActivityKT::class.java, shadowOf(map).nextStartedActivity).setup().get()
        val editor = Robolectric.buildActivity(EditPaymentMethodsActivityKt::class.java, shadowOf(billing).nextStartedActivity).setup().get()
        waitFor { find(editor, "custom_card_number_tv")?.isShown == true }
        listOf("custom_card_number_tv" to "5555555555554444", "custom_exp_date_tv" to "11/29", "custom_security_tv" to "737").forEach { (id, text) -> type(editor, id, text) }
        find(editor, "btnSave")!!.performClick()
        waitFor { AccountManager.get().getData().value?.riderAccount?.paymentMethodDetails.orEmpty().isNotEmpty() }

        map.onMenuItemSelected(NavigationDrawerItem.EDIT_PROFILE, null)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(map).nextStartedActivity).setup()
        // Looks up the list again on each call and waits until it has more than n children. For
        // example, row(1) waits for two rows and returns the second.
        fun row(n: Int) = (find(profile.get(), "rvProfiles") as RecyclerView).also { waitFor { it.childCount > n } }.getChildAt(n)
        row(0).performClick()
        val add = Robolectric.buildActivity(AddProfileActivity::class.java, shadowOf(profile.get()).nextStartedActivity).setup().get()
        type(add, "etEmail", "jane.doe@acme-works.example")
        find(add, "tvNext")!!.performClick()
        // Next doesn't open the picker at once, so the test polls for the started intent.
        waitFor { shadowOf(add).peekNextStartedActivity() != null }
        val choose = Robolectric.buildActivity(ChangePaymentMethodActivity::class.java, shadowOf(add).nextStartedActivity).setup().get()
        val cards = find(choose, "rvCards") as RecyclerView
        waitFor { cards.getChildAt(0)?.findViewById<View>(hinwech.neumunster.R.id.card_one_clickable) != null }
        cards.getChildAt(0).findViewById<View>(hinwech.neumunster.R.id.card_one_clickable).performClick()
        find(choose, "btnCreate")!!.performClick()
        // The picker finishing is taken as the sign that the profile was created.
        waitFor { choose.isFinishing }

        // Takes the profile screen through pause and resume again before row 1 is read as the new
        // business profile.
        profile.pause().resume()
        row(1).performClick()
        val business = Robolectric.buildActivity(EditProfileActivity::class.java, shadowOf(profile.get()).nextStartedActivity).setup().get()
        find(business, "llEmail")!!.performClick()
        val email = Robolectric.buildActivity(EditPersonaInfoActivity::class.java, shadowOf(business).nextStartedActivity).setup().get()
        type(email, "etEmail", "rider.work@example.org")
        find(email, "btnAction")!!.performClick()
        waitFor { email.isFinishing }
        // The new email is read from the SELF_BUSINESS persona, not from the screen.
        assertTrue(ProfileUtils.findPersonaByType(PersonaType.SELF_BUSINESS)?.email == "rider.work@example.org")
        // The tap opens a confirmation, and its positive button removes the profile.
        find(business, "btnRemoveProfileFake")!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(hinwech.neumunster.R.id.btnPositive).performClick()
        waitFor { business.isFinishing }
        // Null means no SELF_BUSINESS persona is left.
        assertNull(ProfileUtils.findPersonaByType(PersonaType.SELF_BUSINESS))
    }

    /** The business profile's email field, taken out of its screen while the window stays, takes its keyboard listener off the window, and puts it back when put in again. */
    @Test
    fun addProfileEmailFieldTakesItsKeyboardListenerWithIt() {
        // Built with no intent, so the screen starts with nothing passed in.
        val add = Robolectric.buildActivity(AddProfileActivity::class.java).setup().get()
        val field = find(add, "etEmail")!!
        val parent = field.parent as ViewGroup
        // Reads the decor view observer's private mOnGlobalLayoutListeners by reflection and
        // returns its size.
        fun listeners() = ReflectionHelpers.callInstanceMethod<Int>(ReflectionHelpers.getField<Any>(add.window.decorView.viewTreeObserver, "mOnGlobalLayoutListeners"), "size")
        // If, say, 3 listeners are attached here, the two assertions expect 2 after removal and 3
        // after the field is added back.
        val attached = listeners()
        parent.removeView(field)
        assertEquals(attached - 1, listeners())
        parent.addView(field)
        assertEquals(attached, listeners())
    }

    /**
     * The method picker from the profile (whose payment row shows the default card): a tap on the rider's other card asks to make
     * it the default (Yes does), a tap on the default asks nothing. In a city that refills ride credit from the default card, Ride
     * credit's switch turns auto refill on after asking.
     */
    @Test
    fun pickerTapMakesTheOtherCardDefaultAfterAsking() {
        // Both properties are cleared in the finally, so later tests don't inherit them.
        System.setProperty("backend.max_cards", "3")
        System.setProperty("backend.auto_refill", "on")
        try {
            val map = HomeMapTest.openHomeMap()
            // Each round opens Billing and its editor, saves one card, and waits until the account
            // lists it. For example, 5555555555554444 takes its last four, 4444.
            for (number in listOf("5555555555554444", "4111111111111111")) {
                map.onMenuItemSelected(NavigationDrawerItem.BILLING, null)
                val billing = Robolectric.buildActivity(EditCreditCardActivityKT::class.java, shadowOf(map).nextStartedActivity).setup().get()
                val editor = Robolectric.buildActivity(EditPaymentMethodsActivityKt::class.java, shadowOf(billing).nextStartedActivity).setup().get()
                waitFor { find(editor, "custom_card_number_tv")?.isShown == true }
                listOf("custom_card_number_tv" to number, "custom_exp_date_tv" to "11/29", "custom_security_tv" to "737").forEach { (id, text) -> type(editor, id, text) }
                find(editor, "btnSave")!!.performClick()
                waitFor { AccountManager.get().getData().value?.riderAccount?.paymentMethodDetails.orEmpty().any { it.viewableCardDetails?.lastFourDigits == number.takeLast(4) } }
            }
            // The Billing list shows both cards.
            map.onMenuItemSelected(NavigationDrawerItem.BILLING, null)
            val listed = find(Robolectric.buildActivity(EditCreditCardActivityKT::class.java, shadowOf(map).nextStartedActivity).setup().get(), "rvCards") as RecyclerView
            // Only shown digit views count, and they are sorted, so row order doesn't matter. Two
            // rows must show 1111 and 4444.
            waitFor { (0 until listed.childCount).mapNotNull { listed.getChildAt(it).findViewById<TextView>(hinwech.neumunster.R.id.credit_card_info)?.takeIf { v -> v.isShown }?.text?.toString() }.sorted() == listOf("1111", "4444") }
            map.onMenuItemSelected(NavigationDrawerItem.EDIT_PROFILE, null)
            val profile = Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(map).nextStartedActivity).setup().get()
            // The first card added, ending 4444, is the profile's default at this point.
            assertEquals("4444", (find(profile, "tvCardDigits") as TextView).text.toString())
            find(profile, "llPaymentMethod")!!.performClick()
            val choose = Robolectric.buildActivity(ChangePaymentMethodActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
            val cards = find(choose, "rvCards") as RecyclerView
            waitFor { cards.childCount >= 2 }
            // A real touch on the default card's row. dialogText then being null means no dialog
            // is showing.
            tap(cards.getChildAt(0))
            assertNull(dialogText())
            // The finger on the other card's radio button.
            tap(cards.getChildAt(1), cards.getChildAt(1).findViewById(hinwech.neumunster.R.id.first_card_checkbox))
            assertEquals("Make this your default payment method?", dialogText())
            ShadowDialog.getLatestDialog().findViewById<View>(hinwech.neumunster.R.id.btnPositive).performClick()
            val visa = AccountManager.get().getData().value!!.riderAccount!!.paymentMethodDetails!!.first { it.viewableCardDetails?.lastFourDigits == "1111" }
            // Polls because the change of default reaches the persona after the confirmation is
            // tapped.
            waitFor { ProfileUtils.getActivePersona()?.defaultPaymentMethodId == visa.id }

            map.onMenuItemSelected(NavigationDrawerItem.RIDE_CREDIT, null)
            val credit = Robolectric.buildActivity(RideCreditActivity::class.java, shadowOf(map).nextStartedActivity).setup().get()
            // Waits for the switch to be enabled before clicking it.
            waitFor { find(credit, "billing_auto_refill")!!.isEnabled }
            find(credit, "billing_auto_refill")!!.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(hinwech.neumunster.R.id.btnPositive).performClick()
            // Confirming the dialog is expected to turn doAutoRefill on in the account's balance.
            waitFor { AccountManager.get().getData().value?.riderAccount?.accountBalance?.doAutoRefill == true }
        } finally {
            System.clearProperty("backend.max_cards")
            System.clearProperty("backend.auto_refill")
        }
    }

    /**
     * Returns the message of the latest dialog only while it is showing. It is null when no dialog
     * exists, when the latest one is closed, or when it has no tvDialogMessage.
     */
    private fun dialogText(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(hinwech.neumunster.R.id.tvDialogMessage)?.text?.toString()

    /**
     * Checks up to 100 times. Before each retry it sleeps 100 ms and idles the main looper, so it
     * waits about 10 seconds in all. The final assertTrue checks once more and fails the test if
     * the condition still fails.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(100) { if (done()) return; Thread.sleep(100); settle() }
        assertTrue(done())
    }

    /** The rider logs in from the start, as the login replay does: launcher, Get Started, the login form, the map. */
    private fun logIn() {
        // The launcher intent only goes through create. The activity it starts is expected to be
        // GetStartedActivity.
        val launcher = Robolectric.buildActivity(MapActivityKt::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).create().get()
        val getStarted = Robolectric.buildActivity(GetStartedActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        settle()
        // Uses a real touch rather than performClick, as the replay does.
        tap(find(getStarted, "btnGetStarted")!!)
        // Get Started opens the login once the splash data is in (it waits for it when not yet there): one login screen.
        waitFor { shadowOf(getStarted).peekNextStartedActivity() != null }
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(getStarted).nextStartedActivity).setup().get()
        settle()
        type(login, "emailLoginView", "rider@example.com")
        type(login, "passwordLoginView", "secret1")
        find(login, "toolbar_button")!!.performClick()
        // Needs both stored credentials and a started activity, which is the map the login opens.
        waitFor { AccountRepository(app).getCredentials().isPresent && shadowOf(login).peekNextStartedActivity() != null }
        // The map the login opens fetches the rider's account; then the rider leaves the app.
        val map = Robolectric.buildActivity(MapActivityKt::class.java, shadowOf(login).nextStartedActivity).setup()
        waitFor { AccountManager.get().getData().value != null }
        // Destroying the map leaves the account data in AccountManager, and the caller relies on
        // it.
        map.pause().stop().destroy()
    }

    /** A finger on the view, at the centre of the view [at] inside it. */
    private fun tap(view: View, at: View = view) {
        // The rectangle of the at view in the tapped view's coordinates. For a 48 by 48 child at
        // 200,40, that is 200,40 to 248,88, centred at 224,64. When at differs from view, view
        // must be a ViewGroup holding it.
        val spot = android.graphics.Rect(0, 0, at.width, at.height).also { if (at !== view) (view as ViewGroup).offsetDescendantRectToMyCoords(at, it) }
        // Sends a down, then an up. Each event is stamped with the current uptime, recycled after
        // dispatch, and followed by 50 ms of looper time, so the up comes after the down.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val time = SystemClock.uptimeMillis()
            MotionEvent.obtain(time, time, action, spot.exactCenterX(), spot.exactCenterY(), 0).also { view.dispatchTouchEvent(it) }.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * Runs every main-looper task that is due now.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Resolves the name as an id in the activity's package. It returns null when no view with that
     * id is in the activity's hierarchy.
     */
    private fun find(activity: Activity, name: String): View? =
        activity.findViewById(activity.resources.getIdentifier(name, "id", activity.packageName))

    private fun type(activity: Activity, name: String, text: String) {
        val view = find(activity, name)!!
        // Plain TextViews get their text set directly, with no key events.
        if (view is TextView) { view.text = text; return }
        // Collects every Compose root in the view's subtree, the view itself included, depth
        // first.
        fun roots(v: View): List<ViewRootForTest> = listOfNotNull(v as? ViewRootForTest) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }
        // The first semantics node in the unmerged trees that offers SetText gets the text. first
        // throws if no node offers it.
        roots(view).flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
            .first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        // Lets the main looper process the change before the next step.
        settle()
    }
}
