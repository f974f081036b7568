/*
 * Builds a FlutterFragment that runs on a FlutterEngine kept in FlutterEngineCache under engineId.
 * getFragment first obtains the engine, reusing the cached one or creating and caching a new one.
 * It then runs every configurator on that engine and returns a fragment that is created once and
 * reused afterwards. initialRoute takes effect only when the engine is created, so it must be set
 * before the first getFragment or createEngine call. The constructor defaults to surface
 * rendering, but create() switches it to texture.
 */
package via.rider.flutter

import android.content.Context
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import kotlin.jvm.JvmStatic

class FlutterFragmentBuilder<T : FlutterFragment>(
    private val context: Context
) {
    private var fragment: T? = null
    var initialRoute: String = "/"
    private var engineId: String = "flutter_ui"
    private var renderMode: RenderMode = RenderMode.surface
    /**
     * These run on every getFragment call, not only the first, so they must tolerate being applied
     * to the same engine repeatedly.
     */
    private val engineConfigurators = mutableListOf<(FlutterEngine) -> Unit>()

    companion object {
        @JvmStatic
        fun <T : FlutterFragment> create(context: Context): FlutterFragmentBuilder<T> =
            FlutterFragmentBuilder<T>(context).apply {
                renderMode = RenderMode.texture
            }
    }

    @Suppress("UNCHECKED_CAST")
    private fun createFragment(): T {
        val f = io.flutter.embedding.android.FlutterFragment
            .withCachedEngine(engineId)
            .renderMode(renderMode)
            .shouldAttachEngineToActivity(true)
            .build<FlutterFragment>()
        // build returns a plain FlutterFragment, and type erasure leaves this cast unchecked, so a
        // mismatched T fails only where the caller uses it.
        return f as T
    }

    private fun obtainEngine(): FlutterEngine {
        val cache = FlutterEngineCache.getInstance()
        return if (cache.contains(engineId)) {
            // The !! relies on contains having just reported the key as present.
            cache.get(engineId)!!
        } else {
            createEngine()
        }
    }

    fun getFragment(): T {
        // Ensure engine exists & apply configurators before creating/re-using fragment
        val engine = obtainEngine()
        engineConfigurators.forEach { it(engine) }

        return fragment ?: createFragment().also { fragment = it }
    }

    fun createEngine(): FlutterEngine {
        val e = FlutterEngine(context).apply {
            // The route is set before the Dart entrypoint starts so that the app opens on it.
            navigationChannel.setInitialRoute(initialRoute)
            dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
            )
        }
        // Caching under engineId is what lets createFragment's withCachedEngine(engineId) find
        // this engine.
        FlutterEngineCache.getInstance().put(engineId, e)
        return e
    }
}
