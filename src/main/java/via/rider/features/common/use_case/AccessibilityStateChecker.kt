/*
 * Checks whether the device is in an accessibility-relevant state by reading the system
 * AccessibilityManager and the current resource configuration. isAccessibilityActive counts either
 * an exposed hardware keyboard or a screen reader. isTouchExplorationActive is a narrower check
 * built on touch exploration.
 */
package via.rider.features.common.use_case

import javax.inject.Inject
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.accessibility.AccessibilityManager
import via.rider.ViaRiderApplication

class AccessibilityStateChecker @Inject constructor(
    private val application: ViaRiderApplication,
    private val resources: Resources
) {
    /**
     * Fetched once at construction and shared by every check, while each check reads the current
     * state from it.
     */
    private val accessibilityManager = application.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

    private fun isScreenReaderEnabled(): Boolean {
        if (!accessibilityManager.isEnabled) return false

        val touchExploration = accessibilityManager.isTouchExplorationEnabled
        // Asks for services of every feedback type, and counts any that can perform gestures or
        // give spoken feedback; either capability alone is enough.
        val hasActiveServices = accessibilityManager.getEnabledAccessibilityServiceList(
            AccessibilityServiceInfo.FEEDBACK_ALL_MASK
        ).any { service ->
            service.capabilities and AccessibilityServiceInfo.CAPABILITY_CAN_PERFORM_GESTURES != 0 ||
                    service.feedbackType and AccessibilityServiceInfo.FEEDBACK_SPOKEN != 0
        }

        return touchExploration || hasActiveServices
    }

    // True when a hardware keyboard is exposed
    private fun isHardKeyboardExposed(): Boolean =
        resources.configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO

    /**
     * Recomputed on each read, so it follows keyboard or screen reader changes made after
     * construction.
     */
    val isAccessibilityActive: Boolean
        get() = isHardKeyboardExposed() || isScreenReaderEnabled()

    fun isTouchExplorationActive(): Boolean {
        val touchExploration = accessibilityManager.isTouchExplorationEnabled
        val enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(
            AccessibilityServiceInfo.FEEDBACK_SPOKEN
        )
        // Touch exploration and the manager must both be enabled; unlike isScreenReaderEnabled, an
        // enabled spoken service alone does not make this true.
        return touchExploration &&
                accessibilityManager.isEnabled &&
                enabledServices != null
    }
}
