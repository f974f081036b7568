package via.rider.features.history

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import hinwech.neumunster.R
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import via.rider.backend.BackendStandIn
import via.rider.features.trip_details.runTrip
import via.rider.model.NavigationDrawerItem
import via.rider.start.AppStart
import via.rider.start.HomeMapTest

/**
 * Two rides booked on the backend are listed by the history screen the side menu opens, and a row opens its details; a
 * series booked ahead is listed by My next rides, whose Edit moves its rides.
 */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryTest {
    private val mapper = ObjectMapper()
    private val http = OkHttpClient()

    private fun post(path: String, body: Map<String, Any?>): JsonNode = http.newCall(
        Request.Builder().url("http://127.0.0.1:8080$path").post(mapper.writeValueAsString(body).toRequestBody("application/json".toMediaType())).build()
    ).execute().use { mapper.readTree(it.body!!.string()) }

    private fun texts(v: View): List<String> = listOfNotNull((v as? TextView)?.text?.toString()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList())

    private fun <T> waitFor(get: () -> T?): T? {
        repeat(100) { get()?.let { return it }; Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        return get()
    }

    @Test
    fun bookedRidesAreListedAndOpen() {
        BackendStandIn.start()
        try {
            val identity = post("/ops/rider/account/rider/login", mapOf("email" to "rider@example.com", "password" to "secret1"))["my_identity"]
            val whosAsking = mapOf("id" to identity["id"].asLong(), "auth_token" to identity["auth_token"].asText())
            val costs = listOf(-73.9866, -73.9855).map { lng ->
                val proposal = post("/ops/rider/proposal/get", mapOf("whos_asking" to whosAsking, "passenger_count" to 2,
                    "origin" to mapOf("latlng" to mapOf("lat" to 40.7128, "lng" to -74.0060)), "destination" to mapOf("latlng" to mapOf("lat" to 40.7306, "lng" to lng))))["proposal"]
                post("/ops/rider/proposal/accept", mapOf("whos_asking" to whosAsking, "proposal_id" to proposal["proposal_id"].asLong()))
                proposal["ride_info"]["ride_cost_as_string"].asText()
            }
            val map = HomeMapTest.openHomeMap()
            // The side menu's "History" row.
            map.onMenuItemSelected(NavigationDrawerItem.RIDE_HISTORY, null)
            val opened = shadowOf(map).nextStartedActivity
            val activity = Robolectric.buildActivity(Class.forName(opened.component!!.className) as Class<Activity>, opened).setup().visible().get()
            val list = activity.findViewById<RecyclerView>(R.id.history_recycler_view)
            val rows = waitFor { (0 until list.childCount).map { list.getChildAt(it) }.takeIf { it.size >= 2 } }
                ?: error("rows: ${list.adapter?.itemCount} held, ${list.childCount} laid out in ${list.width}x${list.height}")
            val shown = rows.map { texts(it) }
            assertTrue(shown.toString(), shown.any { "Ride to 40.73060, -73.98660" in it && costs[0] in it })
            assertTrue(shown.toString(), shown.any { "Ride to 40.73060, -73.98550" in it && costs[1] in it })

            // Tapping a row fetches its details and opens them.
            rows.first { "Ride to 40.73060, -73.98660" in texts(it) }.performClick()
            val next = waitFor { shadowOf(activity).nextStartedActivity }!!
            val details = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            val detailTexts = texts(details.window.decorView)
            assertTrue(detailTexts.toString(), detailTexts.contains("40.73060, -73.98660") && detailTexts.contains("2 passengers"))
        } finally {
            BackendStandIn.stop()
        }
    }

    /**
     * H3, H4: in a city that books rides ahead and repeats them, a ride for tomorrow booked every day opens My next rides
     * with the rides of its series listed; a row's Edit picks another pickup time for it and the following rides. The start
     * command's replay.
     */
    @Test
    fun seriesBookedAheadIsListedAndMoved() {
        val run = runTrip(mapOf("backend.prescheduling" to "on", "backend.recurring" to "on"),
            "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;" +
            "tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;tapText:Double tap to change the time;wait:5000;" +
            "swipe:-60:Today;wait:3000;tapText:Repeat ride;wait:2000;tapText::;wait:6000;tapText:Book;wait:8000;tapText:List;wait:3000;" +
            "tap:tvEditScheduledRide@1;wait:6000;swipe:-60:tpTimePicker;wait:2000;click:btnSetPickupTime;wait:3000;tap:seriesCheckbox@1;tap:btnPositive@1;wait:6000")
        assertTrue(run.screen.take(20).toString(), run.screen.any { Regex("My next rides \\([2-9]\\)").containsMatchIn(it) } && run.screen.any { "tvEditScheduledRide" in it })
        assertTrue(run.requests.toString(), "POST /ops/rider/proposal/prescheduled/recurring/edit" in run.requests)
    }

    /** H1, H2: a booked ride is listed by the side menu's history, its row opens the details and Back returns to the list. */
    @Test
    fun rideDetailsOpenFromTheListAndBackReturnsToIt() {
        val run = runTrip(emptyMap(), "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000;" +
            "tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:6000;tapText:Book;wait:6000;tapText:Done;wait:5000;" +
            "tap:menuDrawer;wait:1000;tapText:Ride history;wait:5000;row:history_recycler_view@1;wait:5000;back;wait:3000")
        assertTrue(run.out, "RideHistoryDetailsActivity" in run.out && "after back: HistoryActivity" in run.out)
    }
}
