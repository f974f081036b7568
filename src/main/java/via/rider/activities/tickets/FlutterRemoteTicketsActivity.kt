/*
 * Shows the remote tickets flow inside a Flutter fragment instead of the parent's own content.
 * loadRemoteTickets clears the engine cache and builds a fragment whose initial route carries
 * urlToLoad's query. It then connects the channels to any engine cached under "flutter_ui" and
 * adds the fragment. Back presses pop the engine's routes. release and onDestroy disconnect the
 * channels.
 */
package via.rider.activities.tickets

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.graphics.Insets
import hinwech.neumunster.R
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngineCache
import via.rider.activities.tickets.flutterinterface.FlutterChannels
import via.rider.activities.tickets.flutterinterface.contract.FlutterRemoteTicketsHost
import via.rider.activities.tickets.flutterinterface.contract.FlutterRemoteTicketsParams
import via.rider.activities.tickets.flutterinterface.contract.FlutterRemoteTicketsParamsImpl
import via.rider.flutter.FlutterFragmentBuilder

class FlutterRemoteTicketsActivity : RemoteTicketsActivity(), FlutterRemoteTicketsHost {
    /**
     * The same instance is passed to connect and to both disconnect calls.
     */
    private val genericInputInterface = GenericInputInterface(this)

    companion object {}

    override fun getLayoutRes(): Int =
        R.layout.flutter_content

    override fun getTag(): String =
        "FlutterRemoteTicketsActivity"

    /**
     * Always reports the back press as handled, whether a route was popped or the activity
     * finished.
     */
    override fun handleBackPressed(): Boolean {
        getBackNavigationHandler().navigateBack()
        return true
    }

    /** The tickets engine is running. */
    override fun isActive(): Boolean = FlutterEngineCache.getInstance().contains("flutter_ui")

    /**
     * Each call builds a new params object over the current output channel.
     */
    override fun getRemoteMethodInvoker(): FlutterRemoteTicketsParams = createParams()

    /** Disconnects the channels and drops the tickets engine, so the next opening starts afresh. */
    override fun release() {
        FlutterChannels.disconnect(genericInputInterface)
        FlutterEngineCache.getInstance().clear()
    }

    override fun createParams(): FlutterRemoteTicketsParams =
        FlutterRemoteTicketsParamsImpl(
            FlutterChannels.getOutputChannel(),
            LOGGER
        )

    override fun loadRemoteTickets() {
        // A query "a=1" gives "/?a=1"; a null url or an empty query gives "/?".
        val relativeUrlPath = "/?${urlToLoad?.query.orEmpty()}"
        // Emptying the cache first means the lookup below can only find an engine cached while the
        // fragment was being built.
        FlutterEngineCache.getInstance().clear()

        val flutterFragment: FlutterFragment = FlutterFragmentBuilder.create<FlutterFragment>(this)
            .apply {
                initialRoute = relativeUrlPath
            }.getFragment()
        FlutterEngineCache
            .getInstance()
            .get("flutter_ui")
            ?.let {
                FlutterChannels.connect(it, genericInputInterface)
            }

        addFlutterFragment(flutterFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lays content out behind the status bar, and the color 0 makes the bar fully transparent.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        )
        @Suppress("DEPRECATION")
        window.statusBarColor = 0
    }

    /**
     * Left empty so no inset padding is applied and the Flutter content draws edge to edge.
     */
    override fun applyWindowInsets(windowInsets: Insets) {
    }

    /**
     * Back goes to the Flutter navigator of the tickets engine, which pops its top route or, with
     * none left, closes the activity.
     */
    private inner class BackNavigationHandler {
        fun navigateBack() {
            val engine = FlutterEngineCache.getInstance().get("flutter_ui")
            if (engine != null) {
                engine.navigationChannel.popRoute()
            } else {
                finish()
            }
        }
    }

    private fun getBackNavigationHandler() = BackNavigationHandler()

    override fun onDestroy() {
        FlutterChannels.disconnect(genericInputInterface)
        super.onDestroy()
    }

    /**
     * Skipping super keeps the system from finishing the activity; the handler decides instead.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        handleBackPressed()
    }

    /**
     * Adds the fragment into flutterFragmentView under the tag "flutter_fragment"; commit runs the
     * transaction asynchronously.
     */
    private fun addFlutterFragment(flutterFragment: FlutterFragment) {
        val tag = "flutter_fragment"
        supportFragmentManager.beginTransaction()
            .add(R.id.flutterFragmentView, flutterFragment, tag)
            .commit()
    }

}
