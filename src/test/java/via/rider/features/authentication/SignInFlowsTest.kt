package via.rider.features.authentication

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import hinwech.neumunster.R
import java.io.File
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import via.rider.activities.EnterVerificationCodeActivity
import via.rider.activities.LegalAgreementsWebViewActivity
import via.rider.activities.LoginActivity
import via.rider.activities.LoginPhoneActivity
import via.rider.activities.MapActivityKt
import via.rider.activities.SignUpActivity
import via.rider.backend.BackendStandIn
import via.rider.components.support.EnterVerificationBottomSupportSheet
import via.rider.design_system.ui.PlexInputFieldView
import via.rider.features.consent_manager.activity.ConsentManagerIntroActivity
import via.rider.features.signup.AddPaymentMethodOnSignupActivityKt
import via.rider.features.splash.ui.GetStartedActivity
import via.rider.start.AppStart

/** Sign-in and sign-up as a new rider reaches them: launcher, Get started, phone and code (a city with OTP sign-up), sign-up. */
@RunWith(AppStart.Runner::class)
class SignInFlowsTest {
    private val app = RuntimeEnvironment.getApplication()
    /** The screens the test opened; they close when it ends, as the app's screens do, with the receivers they registered. */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun online() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The rider allowed the app their location, which the device's GPS knows (sign-up creates the account there).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setLocationEnabled(true)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7128; longitude = -74.0060; accuracy = 5f; time = System.currentTimeMillis() })
        // As after the rider's taps on the way to the forms: the window is in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        BackendStandIn.start()
    }

    @After
    fun offline() {
        opened.asReversed().forEach { runCatching { it.pause().stop() } }
        BackendStandIn.stop()
        listOf("sign_up_type", "sso", "recaptcha", "billing_type", "consent", "web_verification", "welcome_message", "wav_message").forEach { System.clearProperty("backend.$it") }
    }

    /**
     * Onboarding texts; a wrong SMS code is refused, the right one for a new number goes on to sign-up, whose terms link opens the terms;
     * sign-up ends on the map, which gets the link the app was opened with.
     */
    @Test
    fun phoneLoginThenSignUp() {
        System.setProperty("backend.sign_up_type", "otp")
        val getStarted = open(shadowOf(launch("viarider://menu?page=favorites_page")).nextStartedActivity)
        assertEquals("Welcome", getStarted.findViewById<TextView>(R.id.tvHeader).text.toString())
        tap(getStarted.findViewById(R.id.btnGetStarted))
        val phone = next(getStarted) as LoginPhoneActivity
        phone.findViewById<PlexInputFieldView>(R.id.phoneNumberInputFieldView).text = "2125550123"
        idle(500)
        phone.findViewById<View>(R.id.toolbar_button).performClick()
        val code = next(phone) as EnterVerificationCodeActivity
        code.findViewById<TextView>(R.id.etInvisibleInputCodeView).text = "111111"
        idle(3000)
        assertTrue(dialogText().contains("not the one sent to +12125550123"))
        ShadowDialog.getLatestDialog().dismiss()
        code.findViewById<TextView>(R.id.etInvisibleInputCodeView).text = "123456"
        val signUp = next(code) as SignUpActivity

        signUp.findViewById<View>(R.id.btnTermsOfUse).performClick()
        val terms = shadowOf(signUp).nextStartedActivity
        assertEquals(LegalAgreementsWebViewActivity::class.java.name, terms.component?.className)
        assertEquals("http://127.0.0.1:8080/account/rider/legal/terms/get", terms.getStringExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD"))

        mapOf(R.id.firstNameSignupView to "Ada", R.id.lastNameSignupView to "Lovelace", R.id.emailSignupView to "ada@example.com",
            R.id.phoneNumberInputFieldView to "2125550123", R.id.passwordSignupView to "secret12")
            .forEach { (id, text) -> signUp.findViewById<PlexInputFieldView>(id).text = text }
        idle(500)
        signUp.findViewById<View>(R.id.toolbar_button).performClick()
        val map = nextIntent(signUp)
        assertEquals(MapActivityKt::class.java.name to "viarider://menu?page=favorites_page", map.component?.className to map.dataString)
    }

    /** Back on the code screen closes the open resend sheet and the screen stays; Back again leaves the screen. */
    @Test
    fun backClosesResendSheetThenLeavesCodeScreen() {
        System.setProperty("backend.sign_up_type", "otp")
        val phone = loginScreen(null)
        phone.findViewById<PlexInputFieldView>(R.id.phoneNumberInputFieldView).text = "6465550123"
        idle(500)
        phone.findViewById<View>(R.id.toolbar_button).performClick()
        val code = next(phone) as EnterVerificationCodeActivity
        val sheet = code.findViewById<EnterVerificationBottomSupportSheet>(R.id.bottomSupportSheetContainer)
        code.findViewById<View>(R.id.llResendCode).performClick()
        repeat(100) { if (!sheet.isContainerVisible) idle(100) }
        assertTrue(sheet.isContainerVisible)
        @Suppress("DEPRECATION") code.onBackPressed()
        assertEquals(false to false, sheet.isContainerVisible to code.isFinishing)
        @Suppress("DEPRECATION") code.onBackPressed()
        assertTrue(code.isFinishing)
    }

    /** A first start from the SSO link waits for the city's configuration, then the identity provider's new rider goes on to sign-up. */
    @Test
    fun ssoLinkOnFirstStartSignsUpNewRider() {
        System.setProperty("backend.sso", "on")
        val getStarted = open(shadowOf(launch("viarider://auth?code=grace%40example.com")).nextStartedActivity)
        val signUp = next(next(getStarted)) as SignUpActivity
        assertEquals("grace@example.com", signUp.findViewById<PlexInputFieldView>(R.id.emailSignupView).text.toString())
    }

    /** A link to a page that needs an account, opened logged out, is handed on to the map once the rider has logged in. */
    @Test
    fun loggedOutLinkOpensItsPageAfterLogin() {
        val login = logIn(loginScreen("viarider://menu?page=favorites_page"))
        assertEquals("viarider://menu?page=favorites_page", nextIntent(login).dataString)
    }

    /** With the city's reCAPTCHA on, the login carries a token for its action, which the backend takes: the map opens. */
    @Test
    fun recaptchaProtectedLoginReachesMap() {
        System.setProperty("backend.recaptcha", "on")
        assertEquals(MapActivityKt::class.java.name, nextIntent(logIn(loginScreen(null))).component?.className)
    }

    /**
     * rider@example.com, whose password is set at the first login, logs in afresh: a wrong password gets the service's refusal, whose OK leaves
     * the login screen with the password cleared; the right one reaches the map.
     */
    @Test
    fun wrongPasswordIsRefusedThenRightOneReachesMap() {
        nextIntent(logIn(loginScreen(null)))
        val login = logIn(open(Intent(app, LoginActivity::class.java)), "wrong1")
        repeat(100) { if (dialogText() != "The email or password is not correct") idle(100) }
        assertEquals("The email or password is not correct", dialogText())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPositive).performClick()
        assertEquals("" to null, login.findViewById<PlexInputFieldView>(R.id.passwordLoginView).text.toString() to shadowOf(login).nextStartedActivity)
        assertEquals(MapActivityKt::class.java.name, nextIntent(logIn(login)).component?.className)
    }

    /** Forgot password from the login screen sends the phone number in full; the backend's answer is shown. */
    @Test
    fun forgotPasswordSendsPhone() {
        val login = loginScreen(null)
        login.findViewById<View>(R.id.forgot_password_link).performClick()
        val forgot = next(login)
        forgot.findViewById<PlexInputFieldView>(R.id.phoneNumberInputFieldView).text = "2125550123"
        idle(500)
        forgot.findViewById<View>(R.id.toolbar_button).performClick()
        idle(3000)
        assertEquals("+12125550123", dialogText())
    }

    /** A city whose riders pay from the first ride (billing_type REQUIRED) asks the new rider for a payment method. */
    @Test
    fun signUpAsksForPaymentMethod() {
        System.setProperty("backend.billing_type", "REQUIRED")
        assertEquals(AddPaymentMethodOnSignupActivityKt::class.java.name, nextIntent(signUp()).component?.className)
    }

    /** A city that asks riders for consents shows the consent intro before the account is created. */
    @Test
    fun signUpShowsConsentIntro() {
        System.setProperty("backend.consent", "on")
        assertEquals(ConsentManagerIntroActivity::class.java.name, nextIntent(signUp()).component?.className)
    }

    /** A city that has new riders verify on its web page first: sign-up goes on once the page reaches the city's success URL. */
    @Test
    fun signUpVerifiesOnWebPage() {
        System.setProperty("backend.web_verification", "on")
        val signUp = signUp("hedy@example.com")
        val web = next(signUp).findViewById<WebView>(R.id.webview)
        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://localhost:8080/web/sign_up/done?result=ok")
        assertEquals(MapActivityKt::class.java.name, nextIntent(signUp).component?.className)
    }

    /**
     * A city with SAML sign-on: the login form's "Log in" stays off while the form is empty, and the SSO button opens the identity
     * provider's page in the app; the account data that its last page shows (a new rider) goes on to sign-up, prefilled.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun samlSignOnFromButtonSignsUpNewRider() {
        System.setProperty("backend.sso", "saml")
        val page = "http://127.0.0.1:8080/sso/saml?code=grace@example.com"
        val shown = OkHttpClient().newCall(Request.Builder().url(page).build()).execute().use { it.body!!.string() }.substringAfter("<pre>").substringBefore("</pre>")
        val views = startCommand("wait:2000;tap:btnGetStarted;wait:2000;tap:btnExtraLogin;tap:llWebLoginBtn;wait:3000;page;page:$page;js:HtmlViewer.getHTML(${JSONObject.quote(shown)});wait:3000")
        assertTrue(views, views.startsWith("activity " + SignUpActivity::class.java.name) && "compose \"grace@example.com\"" in views)
    }

    /** The country picker (forgot password's "+1") lists every country: Spain, whose dialling code the phone field then takes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun countryPickerListsSpain() {
        val views = startCommand("wait:2000;tap:btnGetStarted;wait:1000;tap:forgot_password_link;wait:2000;tapText:+1;wait:2000;type:countries_search_et=Spa;wait:2000;tapText:Spain;wait:2000")
        assertTrue(views, "compose \"+34\"" in views)
    }

    /** The card a new rider gives at sign-up (a city whose riders pay from the first ride) is their payment method on the profile. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signUpCardIsRidersPaymentMethod() {
        System.setProperty("backend.billing_type", "REQUIRED")
        val views = startCommand("wait:2000;tap:btnGetStarted;wait:1000;tap:dont_have_account_link;wait:2000;type:firstNameSignupView=Ada;type:lastNameSignupView=Lovelace;" +
            "type:emailSignupView=ada@example.com;type:phoneNumberInputFieldView=2125550147;type:passwordSignupView=secret12;wait:500;tap:toolbar_button;wait:8000;" +
            "type:custom_card_number_tv=4111111111111111;type:custom_exp_date_tv=1229;type:custom_security_tv=123;wait:500;tap:btnSave;wait:8000;open:via.rider.activities.ProfileActivity;wait:3000")
        assertTrue(views, views.lines().any { "#tvCardDigits" in it && "1111" in it })
    }

    /** A city that greets its new riders: after sign-up the map shows the city's welcome message. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signUpShowsWelcomeMessageOnMap() {
        System.setProperty("backend.welcome_message", "Welcome aboard, Ada!")
        val views = startCommand("wait:2000;tap:btnGetStarted;wait:1000;tap:dont_have_account_link;wait:2000;type:firstNameSignupView=Ada;type:lastNameSignupView=Lovelace;" +
            "type:emailSignupView=ada@example.com;type:phoneNumberInputFieldView=2125550147;type:passwordSignupView=secret12;wait:500;tap:toolbar_button;wait:Welcome aboard, Ada!")
        assertTrue(views, views.lines().any { "#tvWelcomeMessage" in it && "Welcome aboard, Ada!" in it })
    }

    /** A city with wheelchair-accessible vans: after sign-up the map tells the new rider of them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signUpShowsWavMessageOnMap() {
        System.setProperty("backend.wav_message", "Ask for a wheelchair van, Mary.")
        val views = startCommand("wait:2000;tap:btnGetStarted;wait:1000;tap:dont_have_account_link;wait:2000;type:firstNameSignupView=Mary;type:lastNameSignupView=Jackson;" +
            "type:emailSignupView=mary@example.com;type:phoneNumberInputFieldView=2125550162;type:passwordSignupView=secret12;wait:500;tap:toolbar_button;wait:Ask for a wheelchair van, Mary.")
        assertTrue(views, views.lines().any { "Ask for a wheelchair van, Mary." in it })
    }

    /** The start command's replay of [actions] on the backend as the test set it up; the views it left shown. */
    private fun startCommand(actions: String): String {
        System.setProperty("app.actions", actions)
        try { AppStart().start() } finally { System.clearProperty("app.actions") }
        return File("target/app-start/views.txt").readText()
    }

    /** Sign-up from the login screen's link, filled in and sent (the stand-in keeps the accounts of earlier tests: the phone test's number stays new). */
    private fun signUp(email: String = "grace@example.com"): Activity {
        val login = loginScreen(null)
        login.findViewById<View>(R.id.dont_have_account_link).performClick()
        return next(login).apply {
            mapOf(R.id.firstNameSignupView to "Ada", R.id.lastNameSignupView to "Lovelace", R.id.emailSignupView to email,
                R.id.phoneNumberInputFieldView to "2125550147", R.id.passwordSignupView to "secret12")
                .forEach { (id, text) -> findViewById<PlexInputFieldView>(id).text = text }
            idle(500)
            findViewById<View>(R.id.toolbar_button).performClick()
        }
    }

    private fun loginScreen(link: String?): Activity {
        val getStarted = open(shadowOf(launch(link)).nextStartedActivity)
        tap(getStarted.findViewById(R.id.btnGetStarted))
        return next(getStarted)
    }

    private fun logIn(login: Activity, password: String = "secret1") = login.apply {
        findViewById<PlexInputFieldView>(R.id.emailLoginView).text = "rider@example.com"
        findViewById<PlexInputFieldView>(R.id.passwordLoginView).text = password
        idle(500)
        findViewById<View>(R.id.toolbar_button).performClick()
    }

    private fun launch(link: String?) = Robolectric.buildActivity(MapActivityKt::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply { link?.let { setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) } }).create().get()

    private fun dialogText() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvDialogMessage)?.text.toString()

    private fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().also { opened += it }.get().also { idle(1000) }
    }

    private fun nextIntent(from: Activity): Intent {
        repeat(100) {
            shadowOf(from).nextStartedActivity?.let { return it }
            idle(100)
        }
        error("${from.javaClass.simpleName} started nothing")
    }

    private fun next(from: Activity) = open(nextIntent(from))

    private fun idle(millis: Long) = repeat((millis / 100).toInt()) {
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /** A finger's tap at the view's centre (the Get started button is Compose). */
    private fun tap(view: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
        val event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, view.width / 2f, view.height / 2f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}
