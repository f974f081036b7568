package via.rider.features.trip_details

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import via.rider.account.AccountRepository
import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.backend.BackendStandIn
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.im_late.viewmodel.ImLateViewModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.start.AppStart

/** A ride booked on the backend: the trip details load its Via leg, and I'm late fetches its cancellation fee. */
@RunWith(AppStart.Runner::class)
class TripDetailsTest {
    private val mapper = ObjectMapper()
    private val http = OkHttpClient()

    private fun post(path: String, body: Map<String, Any?>): JsonNode = http.newCall(
        Request.Builder().url("http://127.0.0.1:8080$path").post(mapper.writeValueAsString(body).toRequestBody("application/json".toMediaType())).build()
    ).execute().use { mapper.readTree(it.body!!.string()) }

    private fun until(done: () -> Boolean) = repeat(100) { if (!done()) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }

    @Test
    fun bookedRideDetailsLoad() {
        BackendStandIn.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            val identity = post("/ops/rider/account/rider/login", mapOf("email" to "details@example.com", "password" to "secret1"))["my_identity"]
            val whosAsking = mapOf("id" to identity["id"].asLong(), "auth_token" to identity["auth_token"].asText())
            val proposal = post("/ops/rider/proposal/get", mapOf("whos_asking" to whosAsking, "passenger_count" to 1,
                "origin" to mapOf("latlng" to mapOf("lat" to 40.7128, "lng" to -74.0060)), "destination" to mapOf("latlng" to mapOf("lat" to 40.7306, "lng" to -73.9866))))["proposal"]
            val rideId = post("/ops/rider/proposal/accept", mapOf("whos_asking" to whosAsking, "proposal_id" to proposal["proposal_id"].asLong()))["ride_id"].asLong()
            AccountRepository(app).saveCredentials(identity["id"].asLong(), identity["auth_token"].asText())

            val activity = Robolectric.buildActivity(Class.forName("via.rider.features.history.list.presentation.HistoryActivity") as Class<Activity>, Intent())
                .setup().get() as ComponentActivity
            val provider = ViewModelProvider(activity)

            // As the trip details drawer does for a ride opened from the upcoming rides: by its proposal id.
            val tripDetails = provider[TripDetailsViewModel::class.java]
            tripDetails.loadTripDetails(activity, proposal["proposal_id"].asText(), null, null, null, null, null, null, true, true, false,
                flowType = LegsDetailsFlowType.PROPOSAL)
            until { tripDetails.tripRouteModel != null }
            val leg = tripDetails.tripRouteModel?.legs?.filterIsInstance<TripRouteViaLegUIModel>()?.firstOrNull()
            assertNotNull(tripDetails.tripRouteUiState.value.toString(), leg)
            assertEquals(rideId, leg!!.rideId)

            // I'm late: the ride's cancellation fee comes from the backend.
            val imLate = provider[ImLateViewModel::class.java]
            imLate.getCancelRideFee(RideSupplier.VIA, rideId)
            until { imLate.getCancellationDetails().value !is ViewState.Loading<*> }
            assertTrue(imLate.getCancellationDetails().value.toString(), imLate.getCancellationDetails().value is ViewState.Success<*>)
        } finally {
            BackendStandIn.stop()
        }
    }
}
