package via.rider.features.home_search_screen

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.core.graphics.Insets
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.pelvevan.design_system.atom.ExpandedType
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import via.rider.RiderAppComponent
import via.rider.activities.LoginActivity
import via.rider.activities.MapActivityKt
import via.rider.features.common.drawer.DrawerContainer
import via.rider.design_system.ui.PlexInputFieldView
import hinwech.neumunster.R
import via.rider.backend.BackendStandIn
import via.rider.features.common.drawer.MainDrawerView
import via.rider.features.common.drawer.di.DrawerRouterProvider
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.start.AppStart

/**
 * The home search drawer, shown by the app's drawer router in the home map's MainDrawerView (logged in on the backend
 * stand-in), lists the backend's search results for a query typed into the destination field.
 */
@RunWith(AppStart.Runner::class)
class HomeSearchDrawerTest {
    private fun View.composeRoot(): ViewRootForTest? = this as? ViewRootForTest
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).composeRoot() } }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    @Test
    fun typedQueryListsStandInResults() {
        BackendStandIn.start()
        try {
            // Robolectric draws no frames, and Compose measures (a lazy list composes its rows) when the view draws;
            // like Compose's test rule, each step measures and lays out the drawer's compose root itself.
            var root: ViewRootForTest? = null
            fun settle(ms: Long) = repeat((ms / 100).toInt()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); root?.measureAndLayoutForTest(); Thread.sleep(20)
            }
            // The city of the map's location and its configurations, as the app loads them when the map moves there.
            val city = GlobalScope.async(Dispatchers.IO) { RiderAppComponent.get().getUpdateCityUseCase().updateCityByLocation(ViaLatLng(52.52, 13.40)) }
            while (!city.isCompleted) settle(100)
            runBlocking { city.await() }.getOrThrow()

            // The app's crash handler swallows what fails on the main thread (a composition too); kept for the failure message.
            val crashes = mutableListOf<Throwable>()
            val appHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.currentThread().setUncaughtExceptionHandler { t, e -> crashes += e; appHandler?.uncaughtException(t, e) }
            fun fail(message: String): Nothing = throw AssertionError(message).apply { crashes.forEach(::addSuppressed) }
            // Logged in on the stand-in, the map the login opens (the results' rows belong to it).
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            login.findViewById<PlexInputFieldView>(R.id.emailLoginView).text = "rider@example.com"
            login.findViewById<PlexInputFieldView>(R.id.passwordLoginView).text = "secret1"
            login.findViewById<View>(R.id.toolbar_button).performClick()
            var next = shadowOf(login).nextStartedActivity
            for (i in 0 until 50) {
                if (next != null) break
                settle(100)
                next = shadowOf(login).nextStartedActivity
            }
            val activity = Robolectric.buildActivity(MapActivityKt::class.java, next ?: fail("the login opened nothing")).setup().get()
            settle(2000)
            val container = activity.findViewById<DrawerContainer>(R.id.drawerContainer)
            val drawer = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<MainDrawerView>().single()
            // MapActivityKt hands the window's system bar insets to the drawer; Robolectric's window has no status bar
            // (zero insets), so the device's status bar height stands in (the full-screen anchor sits below it).
            val statusBar = activity.resources.getDimensionPixelSize(activity.resources.getIdentifier("status_bar_height", "dimen", "android"))
            drawer.setSystemBarInsets(Insets.of(0, statusBar, 0, 0))
            DrawerRouterProvider.get(activity).showHomeSearch(ExpandedType.FullScreen)
            root = drawer.composeRoot()
            fun nodes() = requireNotNull(root).semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            settle(500)

            val query = "Harbour Road 12"
            val field = nodes().lastOrNull { SemanticsActions.SetText in it.config }
                ?: fail("the drawer shows no search field")
            field.config.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke()
            field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(query))
            var results = emptyList<SemanticsNode>()
            for (i in 0 until 50) {
                settle(200)
                results = nodes().filter { SemanticsProperties.EditableText !in it.config && it.texts().any { t -> query in t } }
                if (results.isNotEmpty()) break
            }
            if (results.isEmpty()) fail("no result row for \"$query\": ${nodes().flatMap { it.texts() }}")
        } finally {
            BackendStandIn.stop()
        }
    }
}
