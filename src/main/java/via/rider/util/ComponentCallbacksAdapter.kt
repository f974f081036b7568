/*
 * Lets a subclass react to memory trims or configuration changes by overriding only the callbacks
 * it needs.
 */
package via.rider.util

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/** ComponentCallbacks2 whose callbacks do nothing unless overridden. */
abstract class ComponentCallbacksAdapter : ComponentCallbacks2 {
    override fun onConfigurationChanged(newConfig: Configuration) {}
    override fun onLowMemory() {}
    override fun onTrimMemory(level: Int) {}
}
