package via.rider.start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.NotificationManager
import android.app.Service
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.os.Bundle
import android.os.Environment
import android.os.PersistableBundle
import android.provider.MediaStore
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.background.systemjob.SystemJobScheduler
import androidx.work.impl.background.systemjob.SystemJobService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.Status
import com.google.firebase.messaging.RemoteMessage
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Insets
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.pluginapi.config.GlobalConfigProvider
import via.rider.backend.BackendStandIn
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.repository.RideScheduleRepository
import via.rider.statemachine.TripStateMachine
import via.smvvm.BaseStateMachine
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.poi.repository.GetPoiMarkerModelsUseCase
import okhttp3.OkHttpClient
import okhttp3.Request
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.time.Duration
import java.util.Locale
import java.util.UUID

/**
 * The host's part: starts the app as a device would and records what it shows. Not a test; run it with
 * `mvn test -Dtest=AppStart [-Dapp.activity=CLASS] [-Dapp.extras=k=v,k=v] [-Dapp.data=URI] [-Dapp.actions="click:id;tap:id;type:id=text;wait:ms;open:CLASS;back"]`.
 * The backend stand-in answers on 127.0.0.1:8080 meanwhile. Robolectric creates the Application from the manifest and
 * opens the launcher (or app.activity with string extras),
 * follows the activities it starts, replays the actions, then writes target/app-start/screen.png and views.txt.
 */
@RunWith(AppStart.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * Robolectric with the host's stand-ins: the device's date patterns ([DateFormatPatternsStandIn]), the device
     * keystore ([AndroidKeyStoreStandIn]) and the map renderer of the device's Play services ([GoogleMapStandIn]).
     */
    class Runner(klass: Class<*>) : RobolectricTestRunner(klass, defaultInjector().bind(GlobalConfigProvider::class.java, GlobalConfigProvider {
        Config.Builder.defaults().setShadows(DateFormatPatternsStandIn::class.java, GoogleMapStandIn::class.java, GoogleMapStandIn.PlayServices::class.java,
            GoogleMapStandIn.FusedLocation::class.java, GoogleMapStandIn.ApiClient::class.java, GoogleMapStandIn.MapFragment::class.java, GoogleMapStandIn.Sms::class.java,
            GoogleMapStandIn.MessagingToken::class.java)
            .setInstrumentedPackages("com.google.android.gms.maps", "com.google.android.gms.common.GoogleApiAvailability", "com.google.android.gms.location.LocationServices",
                "com.google.android.gms.common.api.GoogleApiClient", "com.google.android.gms.auth.api.phone.SmsRetriever", "com.google.firebase.messaging.FirebaseMessaging",
                "androidx.work").build() // WorkManager reads the device's clock (`clock:`) as on a device
    }).build()) {
        companion object {
            // The device keystore the app's encrypted preferences need; in place before any sandbox creates the Application.
            init { AndroidKeyStoreStandIn.install() }
        }
    }

    /** The flags with which an app starts an activity as the only one of its task. */
    private val CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    /** The activities started, the current one on top; one that finishes gives way to the one below. */
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private val controller get() = stack.lastOrNull()
    /** A request the app sent to another app (a gallery, the camera) and the activity waiting for its answer. */
    private var pending: Pair<Activity, Intent>? = null
    private val resumed = mutableSetOf<Activity>()
    /** Those paused under another screen, resumed when it finishes. */
    private val paused = mutableSetOf<Activity>()
    /** The request code each activity was started for (-1: no result asked). */
    private val requests = mutableMapOf<Activity, Int>()
    /** The last screen and dialog the output shows. */
    private var shownDialog: Dialog? = null
    private var shownScreen: Activity? = null

    @Test
    fun start() {
        BackendStandIn.start()
        // A step that fails still leaves the screen it stopped on in the output.
        try { run() } catch (e: Throwable) { controller?.let { runCatching { record(it.get()) } }; throw e } finally { close(); BackendStandIn.stop() }
    }

    /**
     * The app goes to the background after the run, as on a device: its activities are stopped and the main thread does
     * the work still queued. Else a later run in the same process (a test class's next test), which keeps Compose's main-thread
     * dispatcher, could find the home map's Compose views never updated (with the status bar's insets, after a run
     * left on a dialog). Then their view models are cleared, as when the process ends: else they stay handlers of the
     * app's one trip state machine (a static) in the next run and answer its states with this run's map.
     */
    private fun close() {
        stack.reversed().forEach { runCatching { if (resumed.remove(it.get())) it.pause().stop() } }
        // Less than the 700 ms after which the process would count as in the background for the next run too.
        repeat(5) { runCatching { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) } }
        stack.forEach { runCatching { (it.get() as? androidx.activity.ComponentActivity)?.viewModelStore?.clear() } }
        // Their coroutines end too, as with the process: a stopped screen's lifecycleScope lives until onDestroy, and the map
        // screen's collectors of the trip state machine's state flow (a static) would answer the next run's states.
        stack.forEach { runCatching { (it.get() as? androidx.lifecycle.LifecycleOwner)?.lifecycleScope?.cancel() } }
    }

    private fun run() {
        val app = RuntimeEnvironment.getApplication()
        // As in a new process: the lifecycle library keeps the Application it was first given for the view models it creates
        // (AndroidViewModelFactory's static instance); a later run in the same JVM has its own, whose singletons its view models must reach.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // As in a new process, the app's one trip state machine (a static) has no earlier run's view models as handlers: those of
        // screens a test opened without this command (its map's zone check among them) are cleared, as close() clears this run's.
        (BaseStateMachine::class.java.getDeclaredField("transitionHandlers").apply { isAccessible = true }.get(TripStateMachine.getInstance()) as List<*>)
            .filterIsInstance<ViewModel>().forEach { ViewModelStore().apply { put(it.toString(), it) }.clear() }
        // Nor has it earlier runs' map screens as listeners: a run leaves its screens stopped, not destroyed (destroying them
        // left the next run's home drawer empty), so they stay subscribed (a map screen unsubscribes in onDestroy) and would hand
        // this run's transitions to their own booking flow views. Those that are or hold an activity go; the machine's own stays.
        (BaseStateMachine::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(TripStateMachine.getInstance()) as MutableList<Any?>)
            .removeIf { l -> l is Activity || l!!.javaClass.declaredFields.any { f -> runCatching { f.isAccessible = true; f.get(l) is Activity }.getOrDefault(false) } }
        // As in a new process, no ride time chosen yet: the app keeps the chosen schedule in a static until its booking flow ends,
        // so a run that stopped on a proposal booked ahead would have the next one's first proposal asked for that time.
        RideScheduleRepository.getInstance().clear()
        // Nor the timeslots offered to an earlier run and the method chosen among them (a static too), which its first proposal request and schedule step read
        // (the booking flow view's schedule step, handed every transition, built its tabs from an earlier run's: a Book return got no Set time).
        PreschedulingTimeslotsRepository.getInstance().apply { responseMap.clear(); setSelectedTimeslotMethod(null); setSupportedTimeslotMethods(null); setBookingTypes(null) }
        // As in a new process, a new map gets no earlier run's POI markers: the app's markers pipeline is a static whose shared flow
        // replays its last markers (maybe a stop of a city with timetables) to the next map, which would show them as its own.
        // The replay goes back to the empty markers a new process starts with, and the pipeline waits for the map to enable it.
        (GetPoiMarkerModelsUseCase::class.java.getDeclaredField("instanceHolder").apply { isAccessible = true }.get(null) as Lazy<*>)
            .takeIf { it.isInitialized() }?.let { it.value as GetPoiMarkerModelsUseCase }?.let { markers ->
                markers.enabled = false
                @Suppress("UNCHECKED_CAST")
                (markers.mapElementsFlow.javaClass.declaredFields.first { SharedFlow::class.java.isAssignableFrom(it.type) }.apply { isAccessible = true }
                    .get(markers.mapElementsFlow) as MutableSharedFlow<MapElementsModelsContainer>).tryEmit(MapElementsModelsContainer())
            }
        // As on a device: the active network reaches the internet, and the app was installed from the store.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
        // The rider allowed the app their location, which the device's GPS knows (app.location, "lat,lng").
        val (lat, lng) = (System.getProperty("app.location")?.takeIf { it.isNotBlank() } ?: "40.7128,-74.0060").split(',').map { it.trim().toDouble() }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setLocationEnabled(true)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis() })
        // As on a device, its shared storage is mounted (the app takes photos to it).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // As on a test device, animations are off: a looping one would keep the main thread busy for ever.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // As on a phone, a status bar at the top: a screen drawn edge to edge gets its height as the top inset.
        Class.forName("org.robolectric.shadows.SystemUi").let { ui ->
            ui.getMethod("setStatusBarBehavior", Class.forName("org.robolectric.shadows.SystemUi\$StatusBarBehavior")).apply { isAccessible = true }
                .invoke(ui.getMethod("systemUiForDefaultDisplay").apply { isAccessible = true }.invoke(null), ui.getField("STANDARD_STATUS_BAR").apply { isAccessible = true }.get(null))
        }
        // As on a device, the process creates the app's content providers before its first activity (androidx.startup's
        // provider starts the process lifecycle, which the app's foreground work waits for).
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach { info ->
            @Suppress("UNCHECKED_CAST")
            val provider = Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info).get()
            ShadowContentResolver.registerProviderInternal(info.authority, provider)
        }
        open(intent(System.getProperty("app.activity")?.takeIf { it.isNotBlank() }
            ?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        System.getProperty("app.actions")?.split(';')?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { action ->
            val activity = controller!!.get()
            when {
                // The back key goes to the focused window: a showing dialog's own back handling, else the activity's.
                action == "back" -> @Suppress("DEPRECATION") (topDialog()?.onBackPressed() ?: activity.onBackPressed())
                action.startsWith("open:") -> activity.startActivity(intent(Intent().setClassName(app, action.removePrefix("open:"))))
                action.startsWith("click:") -> waitFor { find(it, action.removePrefix("click:")) }.performClick()
                // A finger touches a shown view: the first shown one with the id (a list's hidden buttons of that id are passed over).
                action.startsWith("tap:") -> tap(action.removePrefix("tap:").split('@').let { a -> waitFor { if (a.size == 1) runCatching { nth(it, a[0], 1) }.getOrElse { _ -> find(it, a[0]) } else nth(it, a[0], a[1].toInt()) } })
                action.startsWith("tapText:") -> waitFor { tapText(it, action.removePrefix("tapText:")) }()
                action.startsWith("swipe:") -> action.removePrefix("swipe:").split(':', limit = 2).let { (dy, target) -> waitFor { swipe(it, target, dy.toFloat()) }() }
                action.startsWith("drawer:") -> drawer(activity, action == "drawer:open")
                action.startsWith("drag:") -> action.removePrefix("drag:").split(',').map { it.trim().toDouble() }
                    .let { (lat, lng) -> GoogleMapStandIn.shownIn(activity.window.decorView).drag(LatLng(lat, lng)) }
                // The map's markers come from the backend: as a rider would, the step waits for its marker, up to 30 s.
                action.startsWith("marker:") -> GoogleMapStandIn.shownIn(activity.window.decorView).let { map ->
                    repeat(300) { attempt ->
                        try { map.tapMarker(action.removePrefix("marker:")); return@let } catch (e: IllegalStateException) {
                            if (attempt == 299 || e.message?.startsWith("no marker") != true) throw e
                            Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                        }
                    }
                }
                action.startsWith("row:") -> waitFor { row(it, action.removePrefix("row:").substringBefore('@'), action.substringAfterLast('@').toInt()) }()
                action.startsWith("grant:") -> grant(activity, action.removePrefix("grant:"))
                action.startsWith("push:") -> push(app, action.removePrefix("push:"))
                action.startsWith("token:") -> messaging(app) { it.onNewToken(action.removePrefix("token:")) }
                // An SMS for the app: the device's SMS retriever hands it to the app's receiver, as Play services do.
                action.startsWith("sms:") -> app.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).setPackage(app.packageName)
                    .putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, action.removePrefix("sms:")))
                action.startsWith("locale:") -> locale(app, Locale.forLanguageTag(action.removePrefix("locale:")))
                action.startsWith("broadcast:") -> app.sendBroadcast(Intent(action.removePrefix("broadcast:")))
                action == "work" -> work(app)
                action == "page" || action.startsWith("page:") -> page(activity, action.removePrefix("page").removePrefix(":"))
                action.startsWith("js:") -> js(activity, action.removePrefix("js:"))
                action.startsWith("dart:") -> dart(action.removePrefix("dart:"))
                // Time passes on the device (`clock:+24h`, `+90m`, `+30s`): its clocks move on, and the backend's with them
                // (its rides move on); nothing else happens meanwhile.
                action.startsWith("clock:+") -> action.removePrefix("clock:+").let { Duration.parse("PT" + it.uppercase()) }
                    .also { BackendStandIn.clockShiftSeconds += it.seconds }.let { ShadowSystemClock.advanceBy(it) }
                action.startsWith("pick:") -> pick(action.removePrefix("pick:"))
                action.startsWith("type:") -> {
                    val (id, text) = action.removePrefix("type:").split('=', limit = 2)
                    val view = waitFor { find(it, id) }
                    // In a classic view group, the keyboard types into its focused text field, else into its first shown one.
                    val field = (view as? ViewGroup)?.let { group -> views(group).filterIsInstance<EditText>().filter { it.isShown }.let { f -> f.firstOrNull { it.isFocused } ?: f.firstOrNull() } }
                    if (view is TextView) view.text = text else if (field != null) field.setText(text) else typeCompose(view, text)
                }
                // The device's clock moves on meanwhile, so that delayed work (debounces, timers) runs.
                action.startsWith("wait:") -> action.removePrefix("wait:").let { what -> what.toIntOrNull()?.let { repeat(it / 100) { frame() } }
                    // `wait:TEXT`: until a shown view or element shows the text, or the backend answered a request naming it.
                    ?: waitFor { a -> check(BackendStandIn.requests.any { what in it } || windows(a).flatMap { views(it) }.any { v -> (v as? TextView)?.text?.contains(what) == true ||
                        v is ViewRootForTest && composeNodes(v).any { n -> n.texts().any { what in it } } }) { "no \"$what\" shown or requested" } } }
                else -> error("unknown action $action")
            }
            settle()
            // The screen and a dialog shown after each step go to the output, as the rider sees them on the way.
            topDialog()?.takeIf { it !== shownDialog }?.let { dialog -> shownDialog = dialog
                println("after $action: dialog " + views(dialog.window!!.decorView).filterIsInstance<TextView>().map { it.text }.filter { it.isNotBlank() }.joinToString(" | ")) }
            controller!!.get().takeIf { it !== shownScreen }?.let { shownScreen = it; println("after $action: ${it.javaClass.simpleName}") }
        }
        record(controller!!.get())
    }

    /** The showing dialog on top: a dialog shown over another one, and the one below again once it closes. */
    private fun topDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }

    /** 100 ms of the device's time, real time too: replies arrive, and it draws its frames. */
    private fun frame() {
        Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // As the device draws its frames meanwhile, a side menu the app opens or closes (its menu button)
        // and a wheel the rider turned settle.
        windows(controller!!.get()).flatMap { views(it) }.filter { it is DrawerLayout || it.isShown }.forEach { it.computeScroll() }
        settle()
    }

    /**
     * A step that looks for a view, a text or a backend request waits for it up to 30 s, as the rider waits for a reply
     * on a busy device (as `marker:` does): [look] is tried on the current screen at each frame until it finds it.
     */
    private fun <T> waitFor(look: (Activity) -> T): T {
        repeat(299) { try { return look(controller!!.get()) } catch (e: IllegalStateException) { frame() } }
        // The last try's failure says where the run stood: the screen and the texts it showed.
        return try { look(controller!!.get()) } catch (e: IllegalStateException) { throw IllegalStateException("${e.message} on ${shown(controller!!.get())}", e) }
    }

    /** The activity and the texts that its windows show, the first 20. */
    private fun shown(activity: Activity) = activity.javaClass.simpleName + ": " + windows(activity).flatMap { views(it) }.flatMap { v ->
        (v as? TextView)?.let { listOf(it.text.toString()) } ?: (v as? ViewRootForTest)?.let { composeNodes(v).flatMap { n -> n.texts() } }.orEmpty() }
        .filter { it.isNotBlank() }.distinct().take(20).joinToString(" | ")

    /** The intent with the link (app.data, as from outside the app) and the extras (app.extras) of the command. */
    private fun intent(intent: Intent): Intent {
        System.getProperty("app.data")?.takeIf { it.isNotBlank() }?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        System.getProperty("app.extras")?.split(',')?.filter { '=' in it }
            ?.forEach { extra(intent, it.substringBefore('='), it.substringAfter('=')) }
        return intent
    }

    /**
     * A string extra, a list of strings written `list:a|b`, or an enum constant written `enum:package.EnumClass.NAME`
     * (intents carry enums as Serializable).
     */
    private fun extra(intent: Intent, key: String, value: String) {
        if (value.startsWith("list:")) { intent.putStringArrayListExtra(key, ArrayList(value.removePrefix("list:").split('|'))); return }
        if (!value.startsWith("enum:")) { intent.putExtra(key, value); return }
        val type = Class.forName(value.removePrefix("enum:").substringBeforeLast('.'))
        intent.putExtra(key, type.enumConstants.first { (it as Enum<*>).name == value.substringAfterLast('.') } as java.io.Serializable)
    }

    private fun open(intent: Intent, requestCode: Int = -1) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // As on a device, an activity that finishes in onCreate is neither started nor resumed.
        stack.removeAll { it.get().isFinishing }
        // As on a device, NEW_TASK with CLEAR_TASK ends the activities of the app's task before the new one starts (e.g. the map after a login).
        if ((intent.flags and CLEAR_TASK) == CLEAR_TASK) {
            stack.asReversed().forEach { c -> c.get().finish(); when (c.get()) { in paused -> c.stop().destroy(); in resumed -> c.pause().stop().destroy(); else -> c.destroy() } }
            stack.clear(); paused.clear(); resumed.clear()
        }
        // The screen below pauses while the new one is on top.
        controller?.takeIf { it.get() in resumed && paused.add(it.get()) }?.pause()
        stack += Robolectric.buildActivity(type, intent).create().apply {
            requests[get()] = requestCode
            if (!get().isFinishing) { start().postCreate(null).resume().visible(); resumed += get() }
        }
        settle()
    }

    /**
     * Runs pending main-thread work and moves on to an activity that the current one started; when the current one
     * finishes, the one below it comes back with the result. A request to another app waits for `pick`.
     */
    private fun settle() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idle()
            composeRoots(controller!!.get().window.decorView).forEach { it.measureAndLayoutForTest() }
            val top = controller!!.get()
            val next = shadowOf(top).nextStartedActivityForResult?.also { shadowOf(top).nextStartedActivity }
            when {
                next?.intent?.component != null -> open(next.intent, next.requestCode)
                next != null -> pending = top to next.intent
                top.isFinishing && stack.dropLast(1).any { !it.get().isFinishing } -> {
                    stack.removeAt(stack.size - 1).apply { if (resumed.remove(top)) pause().stop().destroy() }
                    stack.removeAll { it.get().isFinishing }
                    if ((requests[top] ?: -1) >= 0) shadowOf(controller!!.get()).receiveResult(top.intent, shadowOf(top).resultCode, shadowOf(top).resultIntent)
                    controller!!.takeIf { paused.remove(it.get()) }?.resume()
                }
                else -> return
            }
        }
    }

    /** The rider's edge swipe on the side menu (the DrawerLayout's start drawer): open from the edge, close back to it. */
    private fun drawer(activity: Activity, open: Boolean) {
        val layout = views(activity.window.decorView).filterIsInstance<DrawerLayout>().firstOrNull() ?: error("no side menu")
        val drawer = (0 until layout.childCount).map { layout.getChildAt(it) }
            .first { (it.layoutParams as DrawerLayout.LayoutParams).gravity.let { g -> g == GravityCompat.START || g == Gravity.LEFT } }
        val y = layout.height / 2f
        val (from, to) = if (open) 1f to layout.width * 0.8f else drawer.width - 10f to 1f
        // A dialog on top takes the finger, as on a device (a touch outside it may close it).
        val top = windows(activity).last()
        if (top !== activity.window.decorView) {
            println("drawer: a dialog is on top")
            val at = IntArray(2).also { top.getLocationOnScreen(it) }
            return swipe(top, from - at[0], to - at[0], y - at[1])
        }
        // A locked drawer (the app locks it while its own drawer shows) does not follow the finger.
        if (layout.getDrawerLockMode(drawer) != DrawerLayout.LOCK_MODE_UNLOCKED) println("drawer: the app keeps the side menu locked")
        swipe(layout, from, to, y)
        // The drawer settles frame by frame as the device draws.
        for (frame in 1..100) { if (layout.isDrawerOpen(drawer) == open) break; shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); layout.computeScroll() }
        println("drawer: the side menu is " + if (layout.isDrawerOpen(drawer)) "open" else "closed")
    }

    private fun swipe(view: View, from: Float, to: Float, y: Float) {
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float) {
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0)
            view.dispatchTouchEvent(event); event.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        send(MotionEvent.ACTION_DOWN, from)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, from + (to - from) * it / 10) }
        send(MotionEvent.ACTION_UP, to)
    }

    /** A finger's tap on the screen at a point of a window: the view there takes it, as on a device. */
    private fun touch(view: View) {
        // The rider scrolls a view that lies wholly outside the screen (below a long side menu's edge) into view first.
        if (!view.getGlobalVisibleRect(Rect())) view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        // The view's place in its root's own coordinates, which the root's touch dispatch takes (its place in the window was
        // off for a dialog's button, so the tap missed it or hit the button below it).
        val at = Rect(0, 0, view.width, view.height).also { (view.rootView as ViewGroup).offsetDescendantRectToMyCoords(view, it) }
        touchAt(view.rootView, at.exactCenterX(), at.exactCenterY())
    }

    private fun touchAt(root: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0)
            root.dispatchTouchEvent(event); event.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * A finger laid on the shown view with that id, else on the element showing that text (or described so), moved DY dp down
     * (negative: up) and lifted, as the rider turns a wheel picker or scrolls a list.
     */
    private fun swipe(activity: Activity, target: String, dy: Float): () -> Unit {
        val root = activity.window.decorView
        val view = activity.resources.getIdentifier(target, "id", activity.packageName).takeIf { it != 0 }?.let { runCatching { nth(activity, target, 1) }.getOrNull() }
        val (x, y) = view?.let { v -> Rect(0, 0, v.width, v.height).also { (v.rootView as ViewGroup).offsetDescendantRectToMyCoords(v, it) }.let { it.exactCenterX() to it.exactCenterY() } }
            ?: windows(activity).flatMap { views(it) }.filter { it is ViewRootForTest }.flatMap { composeNodes(it) }.lastOrNull { node ->
                (node.texts() + node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).any { target in it } && node.boundsInWindow.width > 0
            }?.boundsInWindow?.center?.let { it.x to it.y } ?: error("no \"$target\" shown")
        val on = view?.rootView ?: root
        return { val time = SystemClock.uptimeMillis()
        (0..10).forEach { step ->
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y + dy * activity.resources.displayMetrics.density * minOf(step, 9) / 9, 0)
            on.dispatchTouchEvent(event); event.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
        } }
    }

    /** A tap on the n-th shown row (from 1) of the list (RecyclerView, ListView) with that id. */
    private fun row(activity: Activity, idName: String, n: Int): () -> Unit {
        val list = windows(activity).firstNotNullOfOrNull { w -> w.findViewById<View>(activity.resources.getIdentifier(idName, "id", activity.packageName)) }
            as? ViewGroup ?: error("no list with id $idName")
        val row = list.getChildAt(n - 1) ?: error("$idName shows ${list.childCount} rows")
        // The rider scrolls a row that lies below the screen's edge into view first.
        return { row.requestRectangleOnScreen(Rect(0, 0, row.width, row.height), true); settle(); touch(row) }
    }

    /** The rider allows a runtime permission; the app's pending request for it gets the answer. */
    private fun grant(activity: Activity, permission: String) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)
        val request = shadowOf(activity).lastRequestedPermission?.takeIf { permission in it.requestedPermissions && answered.add(it) } ?: return
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { activity.checkSelfPermission(it) }.toIntArray())
    }
    private val answered = mutableSetOf<Any>()

    /**
     * The device delivers a push message as Firebase does: the app's messaging service (the manifest's MESSAGING_EVENT
     * service) is created and gets a RemoteMessage with the data, then stops.
     */
    private fun push(app: Application, data: String) {
        val bundle = Bundle().apply { data.split(',').filter { '=' in it }.forEach { putString(it.substringBefore('=').trim(), it.substringAfter('=')) } }
        messaging(app) { it.onMessageReceived(RemoteMessage(bundle)) }
    }

    /** The app's messaging service is created for one delivery from Firebase (a message, or a new push token: `token:`), then stops. */
    private fun messaging(app: Application, deliver: (FirebaseMessagingService) -> Unit) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo?.name ?: error("no messaging service")
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
        deliver(service.get() as FirebaseMessagingService)
        service.destroy()
    }

    /** The rider changes the device's language: the process's locale and configuration follow, and the system tells the app's receivers. */
    private fun locale(app: Application, locale: Locale) {
        Locale.setDefault(locale)
        RuntimeEnvironment.setQualifiers("+" + locale.language + (if (locale.country.isEmpty()) "" else "-r" + locale.country))
        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
    }

    /**
     * The device's job scheduler runs the jobs WorkManager gave it that are due (their delay has passed by the device's clock) in WorkManager's
     * SystemJobService, as the OS does; the work itself runs on the app's own configuration (`wait:` lets it finish).
     */
    private fun work(app: Application) {
        val manager = WorkManagerImpl.getInstance() ?: return // nothing was ever enqueued
        val schedulers = manager.schedulers.filterIsInstance<SystemJobScheduler>()
            .map { SystemJobScheduler::class.java.getDeclaredField("mJobScheduler").apply { isAccessible = true }.get(it) as JobScheduler }
        val service = Robolectric.buildService(SystemJobService::class.java).create().get()
        val now = manager.configuration.clock.currentTimeMillis()
        schedulers.forEach { scheduler -> scheduler.allPendingJobs.filter { job ->
            (manager.getWorkInfoById(UUID.fromString(job.extras.getString("EXTRA_WORK_SPEC_ID"))).get()?.nextScheduleTimeMillis ?: 0L) <= now }.forEach { job ->
            scheduler.cancel(job.id) // a started job leaves the pending ones
            val constructor = JobParameters::class.java.declaredConstructors.maxBy { it.parameterCount }.apply { isAccessible = true }
            var ints = 0
            service.onStartJob(constructor.newInstance(*constructor.parameterTypes.map { type -> when (type) {
                PersistableBundle::class.java -> job.extras
                Bundle::class.java -> job.transientExtras
                Int::class.javaPrimitiveType -> if (ints++ == 0) job.id else 0
                Boolean::class.javaPrimitiveType -> false
                else -> null
            } }.toTypedArray()) as JobParameters)
        } }
    }

    /**
     * The gallery or camera app answers the app's pending request with the image file: a capture is written to the
     * app's EXTRA_OUTPUT, a pick (ACTION_GET_CONTENT, ACTION_PICK) returns the file's Uri.
     */
    private fun pick(path: String) {
        val (activity, request) = pending ?: error("the app asked no other app")
        pending = null
        val file = File(path).absoluteFile.also { require(it.isFile) { "no file $path" } }
        @Suppress("DEPRECATION")
        val asked = request.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.takeIf { request.action == Intent.ACTION_CHOOSER } ?: request
        @Suppress("DEPRECATION")
        val output = asked.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
        output?.let { uri -> activity.contentResolver.openOutputStream(uri)!!.use { file.inputStream().copyTo(it) } }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, if (output == null) Intent().setData(Uri.fromFile(file)) else null)
    }

    /** The screen's WebView (the one with the JavaScript bridge [bridge], when named). */
    private fun webView(activity: Activity, bridge: String? = null): WebView = windows(activity).flatMap { views(it) }.filterIsInstance<WebView>()
        .firstOrNull { bridge == null || shadowOf(it).getJavascriptInterface(bridge) != null } ?: error("no web page" + (bridge?.let { " with the bridge $it" } ?: ""))

    /**
     * The screen's WebView has loaded its page, as a device's does: its client hears the page start and finish, then the
     * page's own scripts call the screen's bridges (`js:`). `page:URL` has the page go to URL first (a link or form the
     * rider sends, a redirect): the client may take that over.
     */
    private fun page(activity: Activity, url: String) {
        val web = webView(activity)
        if (url.isNotEmpty()) {
            val request = object : WebResourceRequest {
                override fun getUrl(): Uri = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            if (shadowOf(web).webViewClient?.shouldOverrideUrlLoading(web, request) == true) return println("page: the app took $url over")
            web.loadUrl(url)
        }
        val loaded = web.url.orEmpty()
        // Robolectric's WebView tells its client of a load only on a later loadUrl; here the client hears this page start and finish.
        shadowOf(web).webViewClient?.let { it.onPageStarted(web, loaded, null); it.onPageFinished(web, loaded) }
        shadowOf(Looper.getMainLooper()).idle()
        // The page's inline scripts (none when it can't be reached): their calls of a bridge the screen added run as the js step runs them.
        val html = if (!loaded.startsWith("http")) "" else runCatching { OkHttpClient().newCall(Request.Builder().url(loaded).build()).execute().use { it.body?.string().orEmpty() } }.getOrDefault("")
        Regex("<script>(.*?)</script>", RegexOption.DOT_MATCHES_ALL).findAll(html).flatMap { Regex("(\\w+)\\.\\w+\\(.*?\\)").findAll(it.groupValues[1]) }
            .filter { shadowOf(web).getJavascriptInterface(it.groupValues[1]) != null }.forEach { js(activity, it.value) }
    }

    /**
     * The loaded page's script calls a method of the JavaScript bridge that the screen added to its WebView
     * (`js:Bridge.method(arguments)`, written as in JavaScript: "text", numbers, true, false, null), on the WebView's
     * bridge thread as on a device; the output shows what the method returned and what the app ran in the page.
     */
    private fun js(activity: Activity, call: String) {
        val name = call.substringBefore('.')
        val method = call.substringAfter('.').substringBefore('(')
        val args = JSONArray("[" + call.substringAfter('(').substringBeforeLast(')') + "]")
        val web = webView(activity, name)
        val bridge = shadowOf(web).getJavascriptInterface(name)
        // As on a device, the page reaches only the bridge's methods marked @JavascriptInterface.
        val target = bridge.javaClass.methods.firstOrNull { it.name == method && it.parameterCount == args.length() && it.isAnnotationPresent(JavascriptInterface::class.java) }
            ?: error("the bridge $name has no method $method for ${args.length()} arguments")
        // The device's bridge calls the method through JNI, whatever the visibility of the bridge's class (e.g. a private inner class).
        target.isAccessible = true
        val values = target.parameterTypes.mapIndexed { i, type -> args.get(i).let { arg -> when {
            arg == JSONObject.NULL -> null
            type == String::class.java -> arg.toString()
            type.kotlin == Int::class -> (arg as Number).toInt()
            type.kotlin == Long::class -> (arg as Number).toLong()
            type.kotlin == Double::class -> (arg as Number).toDouble()
            else -> arg
        } } }
        val ran = shadowOf(web).lastEvaluatedJavascript
        var result: Any? = null
        var failure: Throwable? = null
        val thread = Thread({ try { result = target.invoke(bridge, *values.toTypedArray()) } catch (e: Exception) { failure = (e as? InvocationTargetException)?.targetException ?: e } }, "JavaBridge")
        thread.start()
        while (thread.isAlive) { shadowOf(Looper.getMainLooper()).idle(); thread.join(10) }
        failure?.let { throw it }
        println("js: $name.$method -> " + if (target.returnType == Void.TYPE) "(no value)" else result)
        shadowOf(web).lastEvaluatedJavascript?.takeIf { it != ran }?.let { println("js: the app ran in the page: $it") }
    }

    /**
     * The Flutter page's Dart code calls a method on a channel the app listens on (`dart:method(arguments)`, the arguments
     * as the page sends them, strings; `dart:CHANNEL#method(...)` where several channels listen): the handler the app set on
     * that channel of a running engine gets the call on the main thread, as from the engine; the output shows its answer.
     */
    private fun dart(call: String) {
        val channel = call.substringBefore('#').takeIf { '#' in call }
        val method = call.substringAfter('#').substringBefore('(')
        val args = JSONArray("[" + call.substringAfter('(', ")").substringBeforeLast(')') + "]").let { a -> (0 until a.length()).map { a.get(it).takeIf { v -> v != JSONObject.NULL }?.toString() } }
        @Suppress("UNCHECKED_CAST")
        val engines = (FlutterEngineCache::class.java.getDeclaredField("engines").apply { isAccessible = true }.get(FlutterEngineCache.getInstance()) as Map<String, FlutterEngine>).values
        val listening = engines.flatMap { it.dartExecutor.methodCallHandlers.entries }.filter { channel == null || it.key == channel }
        val (name, handler) = listening.singleOrNull()?.toPair() ?: error(if (listening.isEmpty()) "no Flutter page listens" + (channel?.let { " on $it" } ?: "") else "several channels listen: dart:CHANNEL#$method")
        handler.onMethodCall(MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) = println("dart: $name $method -> $result")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = println("dart: $name $method -> error $errorCode $errorMessage")
            override fun notImplemented() = println("dart: $name $method -> not implemented")
        })
    }

    /** A finger's tap at the view's centre, as a device delivers it (Compose clickables take no performClick). */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, view.width / 2f, view.height / 2f, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Types into the Compose text field inside a view, as the keyboard's input does (the field's SetText action). */
    private fun typeCompose(view: View, text: String) {
        // The keyboard types into the focused field, else into the first.
        val fields = composeNodes(view).filter { SemanticsActions.SetText in it.config }
        val field = fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: fields.firstOrNull() ?: error("no text field in $view")
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
    }

    /**
     * A tap on the Compose element that shows the text (not a text field; `text@n` for the n-th of those that show it, else
     * the last): the innermost clickable holding it takes the click.
     */
    private fun tapText(activity: Activity, target: String): () -> Unit {
        val text = target.substringBeforeLast('@')
        // In screen order: classic text views (a finger's tap at their centre) and Compose nodes (by text or description).
        val shown = windows(activity).flatMap { views(it) }.flatMap { view ->
            val classic = listOfNotNull((view as? TextView)?.takeIf { it !is EditText && text in it.text.toString() }?.let { { touch(it) } })
            classic + (if (view is ViewRootForTest) composeNodes(view).filter { node -> SemanticsProperties.EditableText !in node.config &&
                (node.texts() + node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()).any { text in it } }
                .map { node -> { generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config }?.config?.get(SemanticsActions.OnClick)?.action?.invoke()
                    // An element that hides its click from accessibility (its semantics cleared) takes a finger's tap at its centre.
                    ?: node.boundsInWindow.takeIf { it.width > 0 }?.center?.let { touchAt(view.rootView, it.x, it.y) } ?: error("\"$text\" is not clickable"); Unit } } else emptyList())
        }
        return (if ('@' in target) shown.getOrNull(target.substringAfterLast('@').toInt() - 1) else shown.lastOrNull()) ?: error("no \"$target\" shown")
    }

    /** A view and the views inside it that are shown, in drawing order. */
    private fun views(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList() else
        listOf(v) + ((v as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /** The activity's window and, above it, a dialog it shows. */
    private fun windows(activity: Activity): List<View> =
        listOfNotNull(activity.window.decorView, topDialog()?.window?.decorView)

    private fun composeRoots(v: View): List<ViewRootForTest> = listOfNotNull(v as? ViewRootForTest) +
        ((v as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { composeRoots(group.getChildAt(it)) } } ?: emptyList())

    /** The Compose elements inside a view, laid out first as a frame would (Robolectric draws none by itself). */
    private fun composeNodes(view: View): List<SemanticsNode> {
        fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }
        return composeRoots(view).onEach { it.measureAndLayoutForTest() }.flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Where a view lies on screen (`@x,y wxh`), marked when it lies outside its window or has no size. */
    private fun bounds(view: View, r: Rect): String {
        val at = IntArray(2).also { view.rootView.getLocationOnScreen(it) }
        val window = Rect(at[0], at[1], at[0] + view.rootView.width, at[1] + view.rootView.height)
        return " @${r.left},${r.top} ${r.width()}x${r.height()}" + (if (r.isEmpty) " zero-size" else if (!Rect.intersects(window, r)) " outside" else "")
    }

    /** The view with that id in the showing dialog's window first, as the device's input goes to it, then in the activity's. */
    private fun find(activity: Activity, idName: String): View {
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        return windows(activity).asReversed().firstNotNullOfOrNull { it.findViewById<View>(id) } ?: error("no view with id $idName on ${activity.javaClass.name}")
    }

    /** The n-th shown view (from 1) with that id, e.g. a switch of a list's second row. */
    private fun nth(activity: Activity, idName: String, n: Int): View =
        windows(activity).flatMap { views(it) }.filter { it.id == activity.resources.getIdentifier(idName, "id", activity.packageName) }
            .let { it.getOrNull(if (n < 0) it.size + n else n - 1) } ?: error("no view $n with id $idName")

    private fun record(activity: Activity) {
        val out = File(System.getProperty("app.out") ?: "target/app-start").apply { mkdirs() }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // A dialog over the activity, as a phone shows it: the screen behind dimmed, a floating window placed by its
        // gravity below the status bar (Robolectric lays it out at the top), a full-screen one over the whole screen.
        topDialog()?.window?.let { window ->
            val attrs = window.attributes
            if (attrs.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((attrs.dimAmount * 255).toInt(), 0, 0, 0))
            val decor = window.decorView
            val bars = root.rootWindowInsets?.getInsets(WindowInsets.Type.systemBars()) ?: Insets.NONE
            val place = Rect()
            if (window.isFloating) Gravity.apply(attrs.gravity, decor.width, decor.height, Rect(bars.left, bars.top, root.width - bars.right, root.height - bars.bottom), attrs.x, attrs.y, place)
            canvas.save(); canvas.translate(place.left.toFloat(), place.top.toFloat()); decor.draw(canvas); canvas.restore()
        }
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val dump = StringBuilder("activity ${activity.javaClass.name}\n")
        fun walk(view: View, depth: Int) {
            if (view.visibility != View.VISIBLE) return
            val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            dump.append("  ".repeat(depth)).append(view.javaClass.name)
            id?.let { dump.append(" #").append(it) }
            (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { dump.append(" \"").append(it).append('"') }
            (view as? WebView)?.url?.let { dump.append(" page ").append(it) }
            if (!view.isEnabled) dump.append(" disabled")
            dump.append(bounds(view, IntArray(2).also { view.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }))
            dump.append('\n')
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
            // What a Compose view shows: its texts.
            if (view is ViewRootForTest) composeNodes(view).forEach { node -> node.texts().filter { it.isNotBlank() }.forEach {
                val b = node.boundsInWindow; val at = IntArray(2).also { view.rootView.getLocationOnScreen(it) }
                dump.append("  ".repeat(depth + 1)).append("compose \"").append(it).append('"')
                    .append(bounds(view, Rect(at[0] + b.left.toInt(), at[1] + b.top.toInt(), at[0] + b.right.toInt(), at[1] + b.bottom.toInt()))).append('\n')
            } }
        }
        windows(activity).forEachIndexed { i, window -> if (i > 0) dump.append("dialog\n"); walk(window, 0) }
        // The lines the map shows, each by its points, and its markers, each by its place.
        runCatching { GoogleMapStandIn.shownIn(root) }.getOrNull()?.polylines()?.forEach { line ->
            dump.append("map polyline").append(line.joinToString("") { " %.5f,%.5f".format(java.util.Locale.ROOT, it.latitude, it.longitude) }).append('\n') }
        runCatching { GoogleMapStandIn.shownIn(root) }.getOrNull()?.markers()?.forEach { dump.append("map marker %.5f,%.5f\n".format(java.util.Locale.ROOT, it.latitude, it.longitude)) }
        // The notification shade: each posted notification's channel, title and text, and the texts its own layout shows.
        activity.getSystemService(NotificationManager::class.java).activeNotifications.forEach { posted ->
            val n = posted.notification
            dump.append("notification ").append(n.channelId).append(" \"").append(n.extras.getCharSequence("android.title")).append("\" \"")
                .append(n.extras.getCharSequence("android.text")).append('"')
            @Suppress("DEPRECATION") val custom = runCatching { (n.bigContentView ?: n.contentView)?.apply(activity.applicationContext, FrameLayout(activity.applicationContext)) }
                .onFailure { println("notification layout: $it") }.getOrNull()
            custom?.let { views(it).filterIsInstance<TextView>().filter { t -> t.text.isNotBlank() }.forEach { t -> dump.append(" \"").append(t.text).append('"') } }
            dump.append('\n')
        }
        File(out, "views.txt").writeText(dump.toString())
        // The chooser the device shows for a shared text names it (EXTRA_TEXT), as the app put it.
        pending?.let { println("waiting for another app: ${it.second}" + (it.second.getStringExtra(Intent.EXTRA_TEXT)?.let { t -> " text \"$t\"" } ?: "")) }
        println(BackendStandIn.requests.joinToString("\n", "backend requests:\n"))
        println(dump)
    }
}
