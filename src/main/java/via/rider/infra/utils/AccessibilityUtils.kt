/*
 * Reads whether spoken touch feedback is active, and rewrites how accessibility services describe
 * views. The three TalkBack helpers all go through changeTalkBackActionClickAndClassName, which
 * installs a delegate that edits the node info after the default fill-in. removeActionClick
 * installs a delegate that strips the click action instead. A view holds one delegate, so each
 * call replaces the one set before it, and the last call wins.
 */
package via.rider.infra.utils

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat

object AccessibilityUtils {
    /** True when a spoken-feedback service (TalkBack) is on. */
    @JvmStatic
    fun isVoiceOverEnabled(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
        // Both checks must hold, because touch exploration is what spoken feedback switches on,
        // while isEnabled alone is also true for other accessibility services.
        return manager.isEnabled && manager.isTouchExplorationEnabled
    }

    /**
     * The running application may be null, and the context overload then returns false.
     */
    @JvmStatic
    fun isVoiceOverEnabled(): Boolean = isVoiceOverEnabled(CurrentApplication.get())

    @JvmStatic
    fun changeTalkBackViewClassNameToButton(view: View?) {
        changeTalkBackActionClickAndClassName(null, Button::class.java.name, view)
    }

    @JvmStatic
    fun changeTalkBackActionClickAndClassNameToButton(clickLabel: String?, view: View?) {
        changeTalkBackActionClickAndClassName(clickLabel, Button::class.java.name, view)
    }

    /** Makes TalkBack read "double tap to [clickLabel]" for the view. */
    @JvmStatic
    fun changeTalkBackActionClick(clickLabel: String?, view: View?) {
        changeTalkBackActionClickAndClassName(clickLabel, null, view)
    }

    /** Announces the view as [className] (when given) and labels its click action with [clickLabel] (when given). */
    @JvmStatic
    fun changeTalkBackActionClickAndClassName(clickLabel: String?, className: String?, view: View?) {
        if (view == null) return
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                // The default fill-in runs first so that the class name and action set below
                // override it rather than being overwritten by it.
                super.onInitializeAccessibilityNodeInfo(host, info)
                if (className != null) info.className = className
                if (clickLabel != null) {
                    info.addAction(AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, clickLabel))
                }
            }
        })
    }

    /** Hides the click action from accessibility services, so the view is not announced as clickable. */
    fun removeActionClick(view: View?) {
        if (view == null) return
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Both steps are needed, since removing the action alone still leaves the node
                // flagged as clickable.
                info.removeAction(AccessibilityActionCompat.ACTION_CLICK)
                info.isClickable = false
            }
        })
    }
}
