package via.rider.features.trip_details

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.core.graphics.Insets
import androidx.lifecycle.ViewModelProvider
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import hinwech.neumunster.R
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import via.rider.backend.BackendStandIn
import via.rider.features.common.drawer.DrawerContainer
import via.rider.features.common.drawer.MainDrawerView
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.im_late.viewmodel.ImLateViewModel
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.start.AppStart
import via.rider.start.HomeMapTest

/**
 * A ride booked on the backend by the rider logged in on the home map: the trip details drawer, opened as the upcoming
 * rides banner opens it (by the proposal's uuid), shows its pickup and drop-off; I'm late fetches its cancellation fee;
 * its options share it.
 */
@RunWith(AppStart.Runner::class)
class TripDetailsTest {
    private val mapper = ObjectMapper()
    private val http = OkHttpClient()

    private fun post(path: String, body: Map<String, Any?>): JsonNode = http.newCall(
        Request.Builder().url("http://127.0.0.1:8080$path").post(mapper.writeValueAsString(body).toRequestBody("application/json".toMediaType())).build()
    ).execute().use { mapper.readTree(it.body!!.string()) }

    private fun View.composeRoot(): ViewRootForTest? = this as? ViewRootForTest
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).composeRoot() } }

    private fun View.composeRoots(): List<ViewRootForTest> = listOfNotNull(this as? ViewRootForTest) +
        ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).composeRoots() } } ?: emptyList())

    @Test
    fun bookedRideOpensInTripDetailsDrawer() {
        BackendStandIn.start()
        try {
            var root: ViewRootForTest? = null
            fun settle(ms: Long) = repeat((ms / 100).toInt()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); root?.measureAndLayoutForTest(); Thread.sleep(20)
            }
            // The ride, booked over HTTP for the account the app logs in with.
            val identity = post("/ops/rider/account/rider/login", mapOf("email" to "rider@example.com", "password" to "secret1"))["my_identity"]
            val whosAsking = mapOf("id" to identity["id"].asLong(), "auth_token" to identity["auth_token"].asText())
            val proposal = post("/ops/rider/proposal/get", mapOf("whos_asking" to whosAsking, "passenger_count" to 1,
                "origin" to mapOf("latlng" to mapOf("lat" to 40.7128, "lng" to -74.0060)), "destination" to mapOf("latlng" to mapOf("lat" to 40.7306, "lng" to -73.9866))))["proposal"]
            val rideId = post("/ops/rider/proposal/accept", mapOf("whos_asking" to whosAsking, "proposal_id" to proposal["proposal_id"].asLong()))["ride_id"].asLong()

            val activity = HomeMapTest.openHomeMap()
            settle(2000)
            val container = activity.findViewById<DrawerContainer>(R.id.drawerContainer)
            val drawer = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<MainDrawerView>().single()
            val statusBar = activity.resources.getDimensionPixelSize(activity.resources.getIdentifier("status_bar_height", "dimen", "android"))
            drawer.setSystemBarInsets(Insets.of(0, statusBar, 0, 0))
            // As the booking's confirmation ("view trip details") and the upcoming rides banner open a booked ride: by its proposal's uuid.
            val router = DrawerRouterProvider.get(activity)
            router.showTripDetails(proposal["proposal_uuid"].asText(), null, null, null, { router.hide() },
                openedByUser = true, showImLateOption = true, showFooter = true, passengersCount = 1)
            root = drawer.composeRoot()
            fun texts() = requireNotNull(root).semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
            val pickup = "40.71280, -74.00600"
            val dropoff = "40.73060, -73.98660"
            for (i in 0 until 50) { settle(200); if (texts().any { pickup in it } && texts().any { dropoff in it }) break }
            assertTrue("the drawer shows the ride's pickup and drop-off: ${texts()}", texts().any { pickup in it } && texts().any { dropoff in it })

            // I'm late: the ride's cancellation fee comes from the backend.
            val imLate = ViewModelProvider(activity)[ImLateViewModel::class.java]
            imLate.getCancelRideFee(RideSupplier.VIA, rideId)
            for (i in 0 until 50) { if (imLate.getCancellationDetails().value !is ViewState.Loading<*>) break; settle(100) }
            assertTrue(imLate.getCancellationDetails().value.toString(), imLate.getCancellationDetails().value is ViewState.Success<*>)

            // A booked ride (no proposal) has its options; one shares the ride.
            fun nodes(v: View): List<SemanticsNode> = v.composeRoots().onEach { it.measureAndLayoutForTest() }
                .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
            fun tap(v: View, label: String) = nodes(v).first { n -> label in n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() ||
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
                .let { n -> generateSequence(n) { it.parent }.first { SemanticsActions.OnClick in it.config } }.config[SemanticsActions.OnClick].action!!.invoke()
            tap(drawer, "More options")
            settle(500)
            tap(ShadowDialog.getLatestDialog().window!!.decorView, "Share my ride")
            val shared = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, shared?.action)
            assertEquals("text/plain", shared.type)

        } finally {
            BackendStandIn.stop()
        }
    }
}
