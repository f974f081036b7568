/*
 * Marks tagged views on the map screen as not important for accessibility when they sit under the
 * drawer, behind an expanded address sheet, or while a modal or alert is shown, and marks them
 * important otherwise. Callers push the bottom-sheet state, the main drawer height and the alert
 * flag into state flows. updateBackgroundViewForAccessibility registers for accessibility changes
 * and, while accessibility is on, combines those flows with the drawer router's screen and
 * debounces the result. A collector then finds the tagged views under the content root and updates
 * each one's subtree.
 */
package via.rider.features.common.accessibility

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import hinwech.neumunster.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import via.rider.activities.MapActivity
import via.rider.features.common.drawer.DrawerRouter
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AccessibilityVisibilityHelper @Inject constructor(private val resources: Resources, private val drawerRouter: DrawerRouter) {

    /**
     * Main drawer height in pixels, set by setMainDrawerHeight and used as mainDrawerY to find the
     * drawer's top edge.
     */
    private val heightFlow = MutableStateFlow(0)

    /**
     * True between showBackgroundView and hideBackgroundView, and passed on as isAlertDrawerShown.
     * A StateFlow does not re-emit when the same value is set again.
     */
    private val expandedFlow = MutableStateFlow(false)

    private val bottomSheetStateFlow = MutableStateFlow(BottomSheetBehavior.STATE_COLLAPSED)

    private val accessibilityEnabled = MutableStateFlow(false)

    /**
     * Only views whose tag equals this string, and their descendants, have their importance
     * changed.
     */
    private val dynamicTag: String = resources.getString(R.string.tag_dynamic_accessibility)

    private val accessibilityListener: (Boolean) -> Unit = ::updateAccessibilityEnabled

    // One instance, so that the listener added on register is the one removed on unregister.
    private val accessibilityStateChangeListener =
        AccessibilityManager.AccessibilityStateChangeListener { enabled -> accessibilityListener(enabled) }

    private fun updateAccessibilityEnabled(enabled: Boolean) {
        accessibilityEnabled.value = enabled
    }

    // Collects the views carrying the tag; a tagged group is taken whole, without descending into it.
    private fun collectTaggedViews(view: ViewGroup, tag: String): List<View> {
        val taggedViews = mutableListOf<View>()
        for (child in view.children) {
            if (child is ViewGroup && child.tag != tag) {
                taggedViews += collectTaggedViews(child, tag)
            }
            if (child.tag == tag) {
                taggedViews.add(child)
            }
        }
        return taggedViews
    }

    private fun registerAccessibilityListener(activity: Activity) {
        val accessibilityManager = activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // The current state is read before the listener is added, so the flow starts correct even
        // if no change event ever arrives.
        accessibilityEnabled.value = accessibilityManager.isEnabled
        accessibilityManager.addAccessibilityStateChangeListener(accessibilityStateChangeListener)
    }

    // Emits the drawer states only while accessibility is enabled.
    private fun observeDrawersStates(): Flow<DrawersStates> {
        // flatMapLatest cancels the combined flow when accessibility turns off. After that nothing
        // is emitted, so views keep the importance they were last given.
        return accessibilityEnabled.flatMapLatest { enabled ->
            if (enabled) {
                combine(
                    bottomSheetStateFlow,
                    heightFlow,
                    drawerRouter.currentScreen,
                    expandedFlow,
                ) { bottomSheetState, mainDrawerY, drawerScreen, isAlertDrawerShown ->
                    DrawersStates(bottomSheetState, mainDrawerY, drawerScreen, isAlertDrawerShown)
                }
            } else {
                emptyFlow()
            }
        }
    }

    private fun updateViewsImportance(
        view: View,
        isIdleBottomSheetExpanded: Boolean,
        drawerTopY: Int,
        drawersStates: DrawersStates,
    ) {
        val viewLocation = IntArray(2)
        view.getLocationOnScreen(viewLocation)
        // This is the vertical midpoint of the view on screen, top plus half the height. For
        // example, top 1300 and height 200 give 1400, which counts as hidden when the drawer top
        // is 1399 or higher up.
        val viewOnScreenY = viewLocation[1] + (viewLocation[1] + view.height - viewLocation[1]) / 2
        val hiddenByDrawer = drawersStates.isDrawerNotDefault && viewOnScreenY > drawerTopY
        if (view is ViewGroup) {
            // Every descendant is given its own importance from its own midpoint, before its
            // parent is set.
            for (child in view.children) {
                updateViewsImportance(child, isIdleBottomSheetExpanded, drawerTopY, drawersStates)
            }
        }
        view.importantForAccessibility = when {
            // Any one of these conditions hides the view. A view lying below the drawer is hidden
            // only when the drawer shows a screen other than its default one.
            isIdleBottomSheetExpanded || hiddenByDrawer || drawersStates.isModalOrAlertShown -> {
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            else -> {
                View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }
        }
    }

    fun unregisterAccessibilityListener(activity: Activity) {
        val accessibilityManager = activity.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.removeAccessibilityStateChangeListener(accessibilityStateChangeListener)
    }

    fun hideBackgroundView() {
        expandedFlow.value = false
    }

    fun showBackgroundView() {
        expandedFlow.value = true
    }

    fun setBottomSheetState(state: Int) {
        bottomSheetStateFlow.value = state
    }

    fun setMainDrawerHeight(height: Int) {
        heightFlow.value = height
    }

    fun updateBackgroundViewForAccessibility(activity: MapActivity) {
        registerAccessibilityListener(activity)
        // Collection is tied to the activity's lifecycleScope, so it ends when that scope is
        // cancelled.
        activity.lifecycleScope.launch {
            observeDrawersStates()
                .debounce(300)
                .collect(BackgroundViewCollector(activity, this@AccessibilityVisibilityHelper))
        }
    }

    private class BackgroundViewCollector(
        val activity: MapActivity,
        val helper: AccessibilityVisibilityHelper,
    ) : FlowCollector<DrawersStates> {

        override suspend fun emit(value: DrawersStates) {
            updateViewsForDrawers(value)
        }

        private fun updateViewsForDrawers(drawersStates: DrawersStates) {
            val addressBottomSheet = activity.findViewById<View>(R.id.bsAddressBottomSheet)
            // An expanded sheet only hides the background while the sheet view is visible.
            val isIdleBottomSheetExpanded = addressBottomSheet.visibility == View.VISIBLE &&
                drawersStates.bottomSheetState == BottomSheetBehavior.STATE_EXPANDED
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            val contentLocation = IntArray(2)
            content.getLocationOnScreen(contentLocation)
            // The drawer top is measured on screen. For example, content top 0, content height 2000
            // and drawer height 600 give 1400.
            val drawerTopY = contentLocation[1] + content.height - drawersStates.mainDrawerY
            val taggedViews = helper.collectTaggedViews(content, helper.dynamicTag)
            for (view in taggedViews) {
                helper.updateViewsImportance(view, isIdleBottomSheetExpanded, drawerTopY, drawersStates)
            }
        }
    }
}
