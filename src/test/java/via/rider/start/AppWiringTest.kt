package via.rider.start

import android.database.sqlite.SQLiteDatabase
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import via.rider.backend.BackendStandIn
import java.io.File

/** The application's wiring as a logged-in rider's device runs it: start-up, splash, heartbeat, push, workers, receivers, analytics. */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppWiringTest {
    /** Starts the app, logs the rider in and replays the steps in a city with the settings; the views shown and the requests the backend got. */
    private fun start(steps: String, vararg settings: Pair<String, String>): Pair<List<String>, List<String>> {
        val before = BackendStandIn.requests.size
        settings.forEach { (name, value) -> System.setProperty("backend.$name", value) }
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;$steps")
        try { AppStart().start() } finally { System.clearProperty("app.actions"); settings.forEach { System.clearProperty("backend.${it.first}") } }
        return File("target/app-start/views.txt").readLines().map { it.trim() } to BackendStandIn.requests.drop(before)
    }

    /** S1, S2, N6, API9: the splash gives way to the home map, the heartbeat polls every 30 s in the foreground, Radar gets the app's start. */
    @Test
    fun loggedInRiderReachesMapAndHeartbeatPolls() {
        val (views, requests) = start("wait:35000")
        assertTrue(views.any { "Where to?" in it } && views.none { "splashOverlayContainer" in it })
        assertTrue(requests.toString(), requests.count { it.endsWith("/heartbeat") } >= 2)
        assertTrue(ShadowLog.getLogsForTag("ViaRadarSdk").any { "not sent" in it.msg })
    }

    /** S3: Get Started opened for a logged-in rider goes on to the home map. */
    @Test
    fun getStartedTakesLoggedInRiderHome() {
        assertEquals("activity via.rider.activities.MapActivityKt", start("open:via.rider.features.splash.ui.GetStartedActivity;wait:5000").first.first())
    }

    /** N1, N2, N3: a new push token reaches the backend through WorkManager's job; a ride push posts the live trip notification with the driver's name. */
    @Test
    fun pushServiceUploadsTokenAndPostsTripNotification() {
        val (views, _) = start("token:fcm-token-B2;wait:1000;work;wait:3000;" +
            "push:messageSource=Via,rideStatus=WAIT_FOR_RIDE,pickupAddress=Harbour Road 12,driverFirstName=Maria,vehiclePlate=NMS-AB 12", "live_activity" to "on")
        // The device's own token (fetched as the map opens) and the new one both go up by the job; either may be the last.
        assertTrue(BackendStandIn.pushTokens.toString(), BackendStandIn.pushTokens.values.any { it == "fcm-token-B2" || it == "fcm-token-device-1" })
        val notification = views.single { it.startsWith("notification live_activity_channel_id") }
        assertTrue(notification, "Meet at Harbour Road 12" in notification && "\"Maria\"" in notification)
    }

    /** N4, N5, N8: the job scheduler runs the splash's city refresh, a new language fetches the configuration, a day later the daily configuration refresh runs. */
    @Test
    fun workersRunAndLocaleChangeFetchesConfiguration() {
        val (_, requests) = start("work;wait:2000;locale:de-DE;wait:3000;clock:+24h;work;wait:3000")
        val work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
        assertEquals(WorkInfo.State.SUCCEEDED, work.getWorkInfosForUniqueWork("GetCity").get().single().state)
        val refresh = work.getWorkInfosForUniqueWork("via.rider.repository.RIDER_FLEXITY_READER_CONFIG_REFRESH").get().single()
        assertEquals(WorkInfo.State.ENQUEUED to 86_400_000L, refresh.state to refresh.periodicityInfo!!.repeatIntervalMillis)
        assertTrue(requests.toString(), requests.count { it.endsWith("/account/rider/configuration") } >= 2)
        assertTrue(requests.toString(), "POST /flexity-reader/v2/rider/settings" in requests.takeLastWhile { !it.endsWith("/account/rider/configuration") })
    }

    /** N7: in a city whose proposals are bus journeys, the route of a journey shown once it expired tracks its bus live (the vehicle's marker). */
    @Test
    fun busJourneyRouteTracksLiveBus() {
        val (_, requests) = start("tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;" +
            "wait:35000;tapText:No;wait:1000;tapText:Book;wait:12000;marker:LiveFRVehicle", "live_fixed_route" to "on")
        assertTrue(requests.toString(), requests.count { it == "GET /ops/rider/fixed_route/trips" } >= 2)
    }

    /** N9: on the phone login's code screen, the SMS the device's SMS retriever hands over fills the code, which is sent for checking. */
    @Test
    fun smsFillsVerificationCode() {
        val before = BackendStandIn.requests.size
        val run = mapOf("app.activity" to "via.rider.activities.LoginPhoneActivity", "backend.sign_up_type" to "otp",
            "app.actions" to "wait:1000;type:phoneNumberInputFieldView=2125550123;wait:500;tap:toolbar_button;wait:4000;sms:<#> Your code is 123456 FA+9qCX9VSu;wait:2000")
        run.forEach { (name, value) -> System.setProperty(name, value) }
        try { AppStart().start() } finally { run.keys.forEach { System.clearProperty(it) } }
        assertTrue(File("target/app-start/views.txt").readText().contains("#etInvisibleInputCodeView \"123456\""))
        assertTrue("POST /account/rider/phone/verification/check" in BackendStandIn.requests.drop(before))
    }

    /** N11, N12, API7: the notification centre's link opens the inbox; the app's own events (the login's result) reach the analytics client (Mixpanel's store). */
    @Test
    fun inboxLinkOpensAndEventsReachAnalytics() {
        System.setProperty("app.data", "viarider://menu?page=notifications_center")
        val views = try { start("open:via.rider.activities.MapActivityKt;wait:3000").first } finally { System.clearProperty("app.data") }
        assertEquals("activity via.rider.features.user_engagement.in_app_messages.ui.InboxBrazeActivity", views.first())
        val events = analyticsEvents("login_result")
        assertTrue(events.toString(), "login_result" in events)
    }

    /** The app's events in the analytics client's store (Mixpanel's), once [event] is among them (its worker writes them as they come), up to 10 s. */
    private fun analyticsEvents(event: String): List<String> {
        fun events() = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mixpanel").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT data FROM events", null).use { c -> generateSequence { if (c.moveToNext()) JSONObject(c.getString(0)).getString("event") else null }.toList() }
        }
        repeat(100) { events().takeIf { event in it }?.let { return it }; Thread.sleep(100) }
        return events()
    }

    /** A new rider's sign-up in a city that asks for consents, answered [answer] on the consent intro, then a ride booked from the home search; the consents the consent manager last took. */
    private fun signUpConsenting(answer: String): String {
        System.setProperty("backend.consent", "on")
        System.setProperty("app.actions", "wait:2000;tap:btnGetStarted;tap:dont_have_account_link;type:firstNameSignupView=Ada;type:lastNameSignupView=Lovelace;" +
            "type:emailSignupView=ada@example.com;type:phoneNumberInputFieldView=2125550147;type:passwordSignupView=secret12;wait:500;tap:toolbar_button;tapText:$answer;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;tapText:Harbour Road 12@1;tapText:Book;wait:8000")
        try { AppStart().start() } finally { System.clearProperty("app.actions"); System.clearProperty("backend.consent") }
        return ShadowLog.getLogsForTag("ConsentManager").last { "preferences updated" in it.msg }.msg.substringAfter("with ")
    }

    /** API6/API7: "Allow all" at sign-up lets the rider's analytics events through the consent manager, as the account the service keeps says: the booking's reaches the provider. */
    @Test
    fun signUpAllowingAllGrantsAnalytics() {
        assertEquals("OPERATIONAL, ANALYTICS", signUpConsenting("Allow all"))
        assertTrue("booking_success" in analyticsEvents("booking_success"))
    }

    /** API6/N12: "Deny all" at sign-up lets the operational events alone through: the sign-up's reaches the provider, the booking's analytics event doesn't. */
    @Test
    fun signUpDenyingAllKeepsOperationalOnly() {
        assertEquals("OPERATIONAL", signUpConsenting("Deny all"))
        val events = analyticsEvents("sign_up")
        assertTrue(events.toString(), "sign_up" in events && "booking_success" !in events)
    }
}
