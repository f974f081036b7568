package via.rider.start

import android.content.Context
import android.graphics.Point
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetrieverClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status
import androidx.fragment.app.FragmentActivity
import java.io.FileDescriptor
import java.io.PrintWriter
import java.util.concurrent.TimeUnit
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowViewGroup
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.tan

/**
 * Stand-in for the map renderer of Google Play services, which Robolectric lacks (the host's part, not the app's).
 * A map view hands its callback a [GoogleMap] whose delegate keeps the camera and the shapes the app adds, moves the
 * camera as asked and tells the app's camera listeners, and projects with Web Mercator over the view's size.
 * The device's Play services answer "available" ([PlayServices]), connect the app's API client ([ApiClient]), and their
 * location service gives the device's fix ([FusedLocation]); their SMS retriever starts listening for the app ([Sms]);
 * they give the app its messaging token ([MessagingToken]).
 */
@Implements(MapView::class)
class GoogleMapStandIn : ShadowViewGroup() {
    @RealObject private lateinit var mapView: MapView
    private var map: GoogleMap? = null

    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) {
        val map = map ?: newMap { mapView }.also { map = it }
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    /** The same renderer behind a [SupportMapFragment] (its view is the map's). */
    @Implements(SupportMapFragment::class)
    class MapFragment {
        @RealObject private lateinit var fragment: SupportMapFragment
        private var map: GoogleMap? = null

        @Implementation
        fun getMapAsync(callback: OnMapReadyCallback) {
            val map = map ?: newMap { fragment.view }.also { map = it }
            Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
        }
    }

    companion object {
        /** The maps handed out, with their views: what a finger on the screen reaches. */
        private val maps = mutableListOf<Pair<() -> View?, Delegate>>()

        // Before the first layout the view has no size yet: a phone screen's then.
        private fun newMap(view: () -> View?): GoogleMap = GoogleMap(Delegate { (view()?.width?.takeIf { it > 0 } ?: 1080) to (view()?.height?.takeIf { it > 0 } ?: 1920) }
            .also { maps += view to it }.proxy())

        /** The map shown in the window whose root is given (the last one handed out there). */
        internal fun shownIn(root: View): Gestures = maps.lastOrNull { it.first()?.let { v -> v.isAttachedToWindow && v.rootView === root } == true }?.second
            ?: error("no map shown")
    }

    /** What a finger does on the map: drags it to a place, taps a marker; and the lines drawn on it (their points) and its markers' places. */
    internal interface Gestures {
        fun drag(target: LatLng)
        fun tapMarker(text: String)
        fun polylines(): List<List<LatLng>>
        fun markers(): List<LatLng>
    }

    @Implements(GoogleApiAvailability::class)
    class PlayServices {
        @Implementation fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
        @Implementation fun isGooglePlayServicesAvailable(context: Context, minVersion: Int): Int = ConnectionResult.SUCCESS
    }

    /**
     * The fused location service of the device's Play services: the device's last fix (the location manager's, which
     * the host sets), a current fix of the same spot, and updates with it.
     */
    @Implements(LocationServices::class)
    class FusedLocation {
        companion object {
            @JvmStatic @Implementation
            fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
                val manager = context.getSystemService(LocationManager::class.java)
                fun fix(): Location? = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                // A new reading: the device lies still, so the same place, taken now.
                fun reading(): Location? = fix()?.let { Location(it).apply { time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() } }
                // The callbacks registered for updates; a removed one gets none.
                val registered = mutableSetOf<Any?>()
                return Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { p, m, a ->
                    when (m.name) {
                        "getLastLocation" -> Tasks.forResult(fix())
                        "getCurrentLocation" -> Tasks.forResult(reading())
                        "requestLocationUpdates" -> {
                            val callback = a!!.firstOrNull { it is LocationCallback } as? LocationCallback
                            registered += callback
                            reading()?.let { location -> callback?.let { Handler(Looper.getMainLooper()).post { if (it in registered) it.onLocationResult(LocationResult.create(listOf(location))) } } }
                            Tasks.forResult<Void>(null)
                        }
                        "removeLocationUpdates" -> { registered -= a!![0]; Tasks.forResult<Void>(null) }
                        "equals" -> p === a!![0]
                        "hashCode" -> System.identityHashCode(p)
                        "toString" -> "FusedLocation"
                        else -> Tasks.forResult<Void>(null)
                    }
                } as FusedLocationProviderClient
            }
        }
    }

    /** The SMS retriever of the device's Play services starts listening at once; an SMS for the app then comes as its broadcast. */
    @Implements(SmsRetriever::class)
    class Sms {
        companion object {
            @JvmStatic @Implementation
            fun getClient(context: Context): SmsRetrieverClient = object : SmsRetrieverClient(context) {
                override fun startSmsRetriever() = Tasks.forResult<Void>(null)
                override fun startSmsUserConsent(sender: String?) = Tasks.forResult<Void>(null)
            }
        }
    }

    /** The device's Play services hand the app its messaging token (on a device they get one from Firebase's servers). */
    @Implements(FirebaseMessaging::class)
    class MessagingToken {
        @Implementation fun getToken(): Task<String> = Tasks.forResult("fcm-token-device-1")
    }

    /** The device's Play services connect the app's API client (the location API) as soon as it asks. */
    @Implements(GoogleApiClient.Builder::class)
    class ApiClient {
        private val callbacks = mutableListOf<GoogleApiClient.ConnectionCallbacks>()

        @Implementation
        fun addConnectionCallbacks(listener: GoogleApiClient.ConnectionCallbacks): GoogleApiClient.Builder {
            callbacks += listener
            return builder
        }

        @RealObject private lateinit var builder: GoogleApiClient.Builder

        @Implementation
        fun build(): GoogleApiClient = Connected(callbacks.toMutableList())

        private class Connected(private val callbacks: MutableList<GoogleApiClient.ConnectionCallbacks>) : GoogleApiClient() {
            private var connected = false
            override fun connect() {
                if (connected) return
                connected = true
                Handler(Looper.getMainLooper()).post { callbacks.toList().forEach { it.onConnected(null) } }
            }
            override fun disconnect() { connected = false }
            override fun reconnect() { disconnect(); connect() }
            override fun isConnected() = connected
            override fun isConnecting() = false
            override fun blockingConnect(): ConnectionResult = ConnectionResult(ConnectionResult.SUCCESS).also { connected = true }
            override fun blockingConnect(timeout: Long, unit: TimeUnit) = blockingConnect()
            override fun getConnectionResult(api: Api<*>) = ConnectionResult(if (connected) ConnectionResult.SUCCESS else ConnectionResult.API_UNAVAILABLE)
            override fun hasConnectedApi(api: Api<*>) = connected
            override fun clearDefaultAccountAndReconnect(): PendingResult<Status> = throw UnsupportedOperationException("no account")
            override fun dump(prefix: String, fd: FileDescriptor, writer: PrintWriter, args: Array<out String>) = Unit
            override fun registerConnectionCallbacks(listener: ConnectionCallbacks) { callbacks += listener }
            override fun unregisterConnectionCallbacks(listener: ConnectionCallbacks) { callbacks -= listener }
            override fun isConnectionCallbacksRegistered(listener: ConnectionCallbacks) = listener in callbacks
            override fun registerConnectionFailedListener(listener: OnConnectionFailedListener) = Unit
            override fun unregisterConnectionFailedListener(listener: OnConnectionFailedListener) = Unit
            override fun isConnectionFailedListenerRegistered(listener: OnConnectionFailedListener) = false
            override fun stopAutoManage(activity: FragmentActivity) = Unit
        }
    }

    private class Delegate(private val size: () -> Pair<Int, Int>) : Bag(), Gestures {
        private var camera = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
        private val listeners = HashMap<String, Any>()
        private val main = Handler(Looper.getMainLooper())
        private val markers = mutableListOf<Pair<Shape, Any>>()
        private val lines = mutableListOf<Shape>()

        override fun polylines() = lines.filter { !it.removed && it.visible }.map { it.points() }
        override fun markers() = markers.filter { (shape, _) -> !shape.removed && shape.visible }.mapNotNull { it.first.position() }

        /** A finger drag: the camera follows the finger (half way, then there), the app's listeners hear a gesture. */
        override fun drag(target: LatLng) {
            val from = camera.target
            fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
            listOf(LatLng((from.latitude + target.latitude) / 2, (from.longitude + target.longitude) / 2), target).forEach {
                camera = CameraPosition(it, camera.zoom, camera.tilt, camera.bearing); fire("setOnCameraMoveListener")
            }
            fire("setOnCameraIdleListener")
        }

        /**
         * A tap on the marker whose title, snippet or tag shows the text (or the n-th marker added, for a number): the app's
         * marker-click listener gets it; unless that takes the click, the map centres on the marker as Google's does.
         */
        override fun tapMarker(text: String) {
            val shown = markers.filter { (shape, _) -> !shape.removed && shape.visible }
            val (shape, delegate) = text.toIntOrNull()?.let { shown.getOrNull(it - 1) }
                ?: shown.firstOrNull { (shape, _) -> shape.texts().any { text in it } } ?: error("no marker \"$text\" on the map")
            val marker = Marker::class.java.constructors.first { it.parameterCount == 1 && it.parameterTypes[0].isInstance(delegate) }.newInstance(delegate)
            if (listeners["setOnMarkerClickListener"]?.let { call(it, "onMarkerClick", marker) } != true)
                invoke(this, IGoogleMapDelegate::class.java.getMethod("moveCamera", IObjectWrapper::class.java),
                    arrayOf(ObjectWrapper.wrap({ c: CameraPosition -> CameraPosition(shape.position() ?: c.target, c.zoom, c.tilt, c.bearing) })))
        }

        init {
            // The factories that turn camera updates and bitmaps into the renderer's objects.
            CameraUpdateFactory.zza(proxyOf(ICameraUpdateFactoryDelegate::class.java) { _, method, args ->
                val update: (CameraPosition) -> CameraPosition = when (method.name) {
                    "newCameraPosition" -> { _ -> args[0] as CameraPosition }
                    "newLatLng" -> { c -> CameraPosition(args[0] as LatLng, c.zoom, c.tilt, c.bearing) }
                    "newLatLngZoom" -> { c -> CameraPosition(args[0] as LatLng, args[1] as Float, c.tilt, c.bearing) }
                    "newLatLngBounds" -> { c -> fit(args[0] as LatLngBounds, size(), args[1] as Int, c) }
                    "newLatLngBoundsWithSize" -> { c -> fit(args[0] as LatLngBounds, args[1] as Int to args[2] as Int, args[3] as Int, c) }
                    "zoomIn" -> { c -> zoomed(c, c.zoom + 1) }
                    "zoomOut" -> { c -> zoomed(c, c.zoom - 1) }
                    "zoomTo" -> { c -> zoomed(c, args[0] as Float) }
                    "zoomBy", "zoomByWithFocus" -> { c -> zoomed(c, c.zoom + args[0] as Float) }
                    else -> { c -> // scrollBy
                        val (x, y) = toScreen(c.target, c); CameraPosition(fromScreen(x + args[0] as Float, y + args[1] as Float, c), c.zoom, c.tilt, c.bearing)
                    }
                }
                ObjectWrapper.wrap(update)
            } as ICameraUpdateFactoryDelegate)
            BitmapDescriptorFactory::class.java.methods.first { it.name == "zza" && it.parameterCount == 1 }
                .let { it.invoke(null, proxyOf(it.parameterTypes[0]) { _, _, args -> ObjectWrapper.wrap(args.toList()) }) }
        }

        override fun invoke(proxy: Any, method: Method, args: Array<Any?>): Any? = when (method.name) {
            "getCameraPosition" -> camera
            "moveCamera", "animateCamera", "animateCameraWithCallback", "animateCameraWithDurationAndCallback" -> {
                @Suppress("UNCHECKED_CAST")
                camera = (ObjectWrapper.unwrap(args[0] as IObjectWrapper) as (CameraPosition) -> CameraPosition)(camera)
                main.post {
                    fire("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION)
                    fire("setOnCameraMoveListener")
                    args.lastOrNull()?.takeIf { method.name.endsWith("Callback") }?.let { call(it, "onFinish") }
                    fire("setOnCameraIdleListener")
                }
                null
            }
            "getProjection" -> proxyOf(method.returnType) { _, m, a ->
                when (m.name) {
                    "fromScreenLocation" -> (ObjectWrapper.unwrap(a[0] as IObjectWrapper) as Point).let { fromScreen(it.x.toFloat(), it.y.toFloat(), camera) }
                    "getVisibleRegion" -> {
                        val (w, h) = size()
                        val corners = listOf(0 to h, w to h, 0 to 0, w to 0).map { (x, y) -> fromScreen(x.toFloat(), y.toFloat(), camera) }
                        VisibleRegion(corners[0], corners[1], corners[2], corners[3], LatLngBounds(corners[0], corners[3]))
                    }
                    else -> toScreen(a[0] as LatLng, camera).let { (x, y) -> ObjectWrapper.wrap(Point(x.toInt(), y.toInt())) }
                }
            }
            "getMaxZoomLevel" -> 21f
            "getMinZoomLevel" -> 2f
            "setMapStyle", "setIndoorEnabled" -> true
            "addMarker" -> Shape(args[0]!!).let { shape -> shape.proxy(method.returnType).also { markers += shape to it } }
            "addPolyline" -> Shape(args[0]!!).also { lines += it }.proxy(method.returnType)
            "addPolygon", "addCircle", "addGroundOverlay", "addTileOverlay" -> Shape(args[0]!!).proxy(method.returnType)
            else -> if (method.name.startsWith("setOn") && args.size == 1) {
                args[0]?.let { listeners[method.name] = it } ?: listeners.remove(method.name)
                if (method.name == "setOnMapLoadedCallback") main.post { fire(method.name) }
                null
            } else super.invoke(proxy, method, args)
        }

        /** Calls the app's listener that the library wrapped before handing it to the renderer. */
        private fun fire(setter: String, vararg args: Any?) {
            listeners[setter]?.let { call(it, null, *args) }
        }

        private fun call(wrapper: Any, name: String?, vararg args: Any?): Any? {
            val listener = generateSequence<Class<*>>(wrapper.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                .firstOrNull { it.type.name.startsWith("com.google.android.gms.maps.GoogleMap$") }
                ?.apply { isAccessible = true }?.get(wrapper) ?: return null
            val type = listener.javaClass.interfaces.plus(listener.javaClass.superclass?.interfaces ?: emptyArray())
                .firstOrNull { it.name.startsWith("com.google.android.gms.maps.GoogleMap$") } ?: return null
            return type.methods.first { name == null || it.name == name }.invoke(listener, *args)
        }

        fun proxy() = proxy(IGoogleMapDelegate::class.java) as IGoogleMapDelegate

        // Web Mercator: world width 256 * 2^zoom pixels, the camera target at the view's centre.
        private fun world(c: CameraPosition) = 256.0 * 2.0.pow(c.zoom.toDouble())
        private fun mercator(p: LatLng, c: CameraPosition): Pair<Double, Double> {
            val w = world(c)
            val sin = ln(tan(PI / 4 + Math.toRadians(p.latitude) / 2))
            return (p.longitude + 180) / 360 * w to (0.5 - sin / (2 * PI)) * w
        }
        fun toScreen(p: LatLng, c: CameraPosition): Pair<Float, Float> {
            val (x, y) = mercator(p, c); val (cx, cy) = mercator(c.target, c); val (w, h) = size()
            return (x - cx + w / 2.0).toFloat() to (y - cy + h / 2.0).toFloat()
        }
        fun fromScreen(x: Float, y: Float, c: CameraPosition): LatLng {
            val (cx, cy) = mercator(c.target, c); val (w, h) = size(); val world = world(c)
            val mx = cx + x - w / 2.0; val my = cy + y - h / 2.0
            val lat = Math.toDegrees(2 * atan(exp((0.5 - my / world) * 2 * PI)) - PI / 2)
            return LatLng(lat, mx / world * 360 - 180)
        }
        private fun zoomed(c: CameraPosition, zoom: Float) = CameraPosition(c.target, zoom.coerceIn(2f, 21f), c.tilt, c.bearing)
        private fun fit(bounds: LatLngBounds, area: Pair<Int, Int>, padding: Int, c: CameraPosition): CameraPosition {
            val at1 = CameraPosition(bounds.center, 0f, 0f, 0f)
            val (x1, y1) = mercator(bounds.southwest, at1); val (x2, y2) = mercator(bounds.northeast, at1)
            val w = max(1, area.first - 2 * padding); val h = max(1, area.second - 2 * padding)
            val zoom = log2(min(w / max(1e-9, x2 - x1), h / max(1e-9, y1 - y2))).toFloat()
            return CameraPosition(bounds.center, zoom.coerceIn(2f, 21f), c.tilt, c.bearing)
        }
    }

    /** A shape on the map (marker, line, polygon, ...): starts with its options' values and keeps what is set. */
    private class Shape(options: Any) : Bag() {
        init {
            options.javaClass.methods.filter { it.parameterCount == 0 && (it.name.startsWith("get") || it.name.startsWith("is")) && it.name != "getClass" }
                .forEach { values[it.name.removePrefix("get").removePrefix("is")] = it.invoke(options) }
        }
        val removed get() = values.containsKey("remove")
        val visible get() = values["Visible"] != false
        fun position() = values["Position"] as? LatLng
        @Suppress("UNCHECKED_CAST") fun points() = values["Points"] as? List<LatLng> ?: emptyList()
        fun texts() = listOf(values["Title"], values["Snippet"], (values["Tag"] as? IObjectWrapper)?.let { ObjectWrapper.unwrap(it) }).mapNotNull { it?.toString() }
    }

    /**
     * The renderer's side of a library object: the library's public method that calls it names the value, so
     * `setTitle(x)` keeps x and `getTitle()` returns it; equality is identity.
     */
    private open class Bag {
        protected val values = HashMap<String, Any?>()

        open fun invoke(proxy: Any, method: Method, args: Array<Any?>): Any? {
            // Robolectric's instrumentation names the library's method bodies `$$robo$$<class>$<method>`.
            val caller = Thread.currentThread().stackTrace.firstOrNull { it.className.startsWith("com.google.android.gms.maps") }
                ?.methodName?.substringAfterLast('$') ?: method.name
            val name = caller.removePrefix("set").removePrefix("get").removePrefix("is")
            return when {
                caller == "equals" -> proxy === args.firstOrNull()
                caller == "hashCode" -> System.identityHashCode(proxy)
                caller == "getId" -> "s" + System.identityHashCode(proxy)
                caller == "remove" -> { values["remove"] = true; null }
                caller.startsWith("set") && args.isNotEmpty() -> { values[name] = if (args.size == 1) args[0] else args.toList(); null }
                else -> values[name]?.takeIf { method.returnType.isInstance(it) || method.returnType.isPrimitive }
                    ?: if (method.returnType == Boolean::class.javaPrimitiveType) name == "Visible" else default(name, method.returnType)
            }
        }

        fun proxy(type: Class<*>): Any = proxyOf(type, ::invoke)
        fun proxyOf(type: Class<*>, answer: (Any, Method, Array<Any?>) -> Any?): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { p, m, a ->
            if (m.declaringClass != Any::class.java) answer(p, m, a ?: emptyArray())
            else when (m.name) { "equals" -> p === a!![0]; "hashCode" -> System.identityHashCode(p); else -> type.simpleName }
        }

        private fun default(name: String, type: Class<*>): Any? = when {
            type == Void.TYPE -> null
            type == Float::class.javaPrimitiveType -> 0f
            type == Double::class.javaPrimitiveType -> 0.0
            type == Int::class.javaPrimitiveType -> 0
            type == Long::class.javaPrimitiveType -> 0L
            type.isInterface && type.name.startsWith("com.google.android.gms") && type != IObjectWrapper::class.java -> values.getOrPut(name) { Bag().proxy(type) }
            else -> null
        }
    }
}
