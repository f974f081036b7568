/*
 * Shows and hides the soft keyboard. Calls that start from a context unwrap it to its activity and
 * then pick the focused view, or the window's decor view when hiding. That view goes to the input
 * method manager. A missing context, activity, view or manager makes the call do nothing.
 */
package via.rider.infra.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    private fun inputMethodManager(context: Context): InputMethodManager? =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    /**
     * Follows the chain of base contexts until an activity turns up; a wrapper chain with no
     * activity in it ends in null.
     */
    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

    /** Hides the soft keyboard of the activity behind [context], whichever view holds the focus. */
    @JvmStatic
    fun hideKeyboard(context: Context?) {
        val activity = findActivity(context) ?: return
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        hideKeyboard(activity, view)
    }

    @JvmStatic
    fun hideKeyboard(context: Context?, view: View?) {
        if (context == null || view == null) return
        inputMethodManager(context)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(context: Context?) {
        val activity = findActivity(context) ?: return
        val view = activity.currentFocus ?: return
        inputMethodManager(activity)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Focuses [view] and shows the keyboard for it even when no hardware keyboard event asked for it. */
    @JvmStatic
    fun forceShowKeyboard(view: View?, context: Context?) {
        if (view == null || context == null) return
        // Focus comes first, because the input method only shows the keyboard for a focused view.
        view.requestFocus()
        inputMethodManager(context)?.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }
}
