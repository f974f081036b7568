package via.rider.util

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/** [ComponentCallbacks2] that ignores every callback; subclasses override the ones they need. */
abstract class ComponentCallbacksAdapter : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) {}

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {}

    override fun onTrimMemory(level: Int) {}
}
