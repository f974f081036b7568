package via.rider.features.history

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import hinwech.neumunster.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import via.rider.account.AccountRepository
import via.rider.backend.BackendStandIn
import via.rider.start.AppStart

/** A ride booked on the backend is listed by the history screen, with its destination and cost. */
@RunWith(AppStart.Runner::class)
class HistoryTest {
    private val mapper = ObjectMapper()
    private val http = OkHttpClient()

    private fun post(path: String, body: Map<String, Any?>): JsonNode = http.newCall(
        Request.Builder().url("http://127.0.0.1:8080$path").post(mapper.writeValueAsString(body).toRequestBody("application/json".toMediaType())).build()
    ).execute().use { mapper.readTree(it.body!!.string()) }

    @Test
    fun bookedRideIsListed() {
        BackendStandIn.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // As on a device: the active network reaches the internet.
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            val identity = post("/ops/rider/account/rider/login", mapOf("email" to "history@example.com", "password" to "secret1"))["my_identity"]
            val whosAsking = mapOf("id" to identity["id"].asLong(), "auth_token" to identity["auth_token"].asText())
            val proposal = post("/ops/rider/proposal/get", mapOf("whos_asking" to whosAsking, "passenger_count" to 1,
                "origin" to mapOf("latlng" to mapOf("lat" to 40.7128, "lng" to -74.0060)), "destination" to mapOf("latlng" to mapOf("lat" to 40.7306, "lng" to -73.9866))))["proposal"]
            post("/ops/rider/proposal/accept", mapOf("whos_asking" to whosAsking, "proposal_id" to proposal["proposal_id"].asLong()))
            AccountRepository(app).saveCredentials(identity["id"].asLong(), identity["auth_token"].asText())

            val activity = Robolectric.buildActivity(Class.forName("via.rider.features.history.list.presentation.HistoryActivity") as Class<Activity>, Intent())
                .setup().get()
            val list = activity.findViewById<RecyclerView>(R.id.history_recycler_view)
            repeat(100) { if (list.adapter!!.itemCount == 0) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }
            assertEquals(1, list.adapter!!.itemCount)
            fun texts(v: View): List<String> = listOfNotNull((v as? TextView)?.text?.toString()) +
                ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList())
            val adapter = list.adapter!!
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(0)).also { adapter.bindViewHolder(it, 0) }
            val row = texts(holder.itemView)
            assertTrue(row.toString(), row.contains("Ride to 40.73060, -73.98660"))
            assertTrue(row.toString(), row.contains(proposal["ride_info"]["ride_cost_as_string"].asText()))

            // Tapping the ride fetches its details and opens them.
            holder.itemView.performClick()
            var next: Intent? = null
            repeat(100) { if (next == null) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); next = shadowOf(activity).nextStartedActivity } }
            val details = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<Activity>, next).setup().get()
            assertTrue(texts(details.window.decorView).contains("40.71280, -74.00600"))
        } finally {
            BackendStandIn.stop()
        }
    }
}
