package via.rider.util

import android.view.View
import android.view.ViewGroup

/** Locks and unlocks a view with all its children, e.g. the address suggestions while the map moves. */
object ViewStateUtils {
    @JvmStatic
    fun disableSuggestions(view: View) = setEnabledDeep(view, false)

    @JvmStatic
    fun enableSuggestions(view: View) = setEnabledDeep(view, true)

    private fun setEnabledDeep(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) for (i in 0 until view.childCount) setEnabledDeep(view.getChildAt(i), enabled)
    }
}
