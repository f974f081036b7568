package via.rider.start

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import hinwech.neumunster.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import via.rider.activities.LoginActivity
import via.rider.activities.MapActivityKt
import via.rider.activities.PublicTransportTimetableActivity
import via.rider.backend.BackendStandIn
import via.rider.design_system.ui.PlexInputFieldView
import via.rider.features.common.drawer.DrawerContainer
import via.rider.features.common.drawer.MainDrawerView
import via.rider.features.splash.ui.GetStartedActivity
import via.rider.repository.PoiDataRepository
import via.rider.util.LocationHelper

/** Logged in (email login on the backend stand-in), the launcher stays on the home map with its toolbar and drawer, and the map's POIs. */
@RunWith(AppStart.Runner::class)
class HomeMapTest {
    @Test
    fun loggedInLauncherShowsHomeMap() {
        BackendStandIn.start()
        try {
            val map = openHomeMap()
            assertFalse(map.isFinishing)
            // The map's drawer: laid out (INVISIBLE only while its router is on the default screen), holding the main drawer.
            val drawer = map.findViewById<DrawerContainer>(R.id.drawerContainer)
            assertNotEquals(View.GONE, drawer.visibility)
            assertTrue((0 until drawer.childCount).any { drawer.getChildAt(it) is MainDrawerView })
            assertEquals(View.VISIBLE, map.findViewById<View>(R.id.menuDrawer).visibility)
        } finally {
            BackendStandIn.stop()
        }
    }

    /** The stop that the backend puts on the map opens its timetable (by its external id), titled with its description. */
    @Test
    fun mapStopOpensItsTimetable() {
        BackendStandIn.start()
        try {
            val map = openHomeMap()
            repeat(50) { if (PoiDataRepository.mapPoiEntities.isEmpty()) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }
            val stop = PoiDataRepository.mapPoiEntities.values.firstOrNull()
            assertTrue(stop?.description.orEmpty().startsWith("Public transport stop"))
            val intent = Intent(map, PublicTransportTimetableActivity::class.java).putExtra("poi_id", stop!!.externalId)
            val timetable = Robolectric.buildActivity(PublicTransportTimetableActivity::class.java, intent).setup().get()
            assertFalse(timetable.isFinishing)
            assertEquals(stop.description, timetable.findViewById<TextView>(R.id.tvTimetableTitle).text.toString())
        } finally {
            BackendStandIn.stop()
        }
    }

    /** Two asks for the rider's place before the device has its first fix: both get that fix. */
    @Test
    fun overlappingLocationAsksBeforeTheFirstFixBothGetIt() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setLocationEnabled(true)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val got = mutableListOf<Location?>()
        try {
            repeat(2) { LocationHelper.getInstance().fetchLastLocation(LocationHelper.AndroidLocationConsumer { got += it }) }
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.7128; longitude = -74.0060; accuracy = 5f; time = System.currentTimeMillis() })
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(2, got.count { it?.latitude == 40.7128 })
        } finally {
            // The next test's app starts without this fix (the provider lives for the process).
            ReflectionHelpers.setStaticField(LocationHelper::class.java, "instance", null)
        }
    }

    companion object {
        /** Opens the app as a rider does (launcher, get started, email login on the backend stand-in) up to the home map. */
        fun openHomeMap(): MapActivityKt {
            val app = RuntimeEnvironment.getApplication()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            // The rider opens the app first: the launcher goes on to get started, which loads the feature toggles (the POI overlay's among them).
            val launcher = Robolectric.buildActivity(MapActivityKt::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).create().get()
            Robolectric.buildActivity(GetStartedActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
            repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }

            // As after the rider's taps on the way to the login screen: the window is in touch mode.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.findViewById<PlexInputFieldView>(R.id.emailLoginView).text = "rider@example.com"
            login.findViewById<PlexInputFieldView>(R.id.passwordLoginView).text = "secret1"
            login.findViewById<View>(R.id.toolbar_button).performClick()
            var next = shadowOf(login).nextStartedActivity
            for (i in 0 until 50) {
                if (next != null) break
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
                next = shadowOf(login).nextStartedActivity
            }
            assertEquals(MapActivityKt::class.java.name, next?.component?.className)

            // The launcher, opened as the login opened it; its first heartbeat and loads come in meanwhile.
            val map = Robolectric.buildActivity(MapActivityKt::class.java, next).setup().get()
            repeat(30) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
            return map
        }
    }
}
