/*
 * Holds one snapshot of the drawer-related state and works out, at construction, the two flags
 * that AccessibilityVisibilityHelper checks for each view.
 */
package via.rider.features.common.accessibility

import via.rider.features.common.drawer.DrawerScreen

class DrawersStates(
    val bottomSheetState: Int,
    val mainDrawerY: Int,
    private val drawerScreen: DrawerScreen,
    private val isAlertDrawerShown: Boolean,
) {
    /**
     * True for any screen other than Default. Only then are views below the drawer top hidden.
     */
    private val drawerNotDefault = drawerScreen !is DrawerScreen.Default

    /**
     * When true, every managed view is marked not important, wherever it sits on screen.
     */
    private val modalOrAlertShown = drawerScreen is DrawerScreen.Modal || isAlertDrawerShown

    val isDrawerNotDefault: Boolean
        get() = drawerNotDefault

    val isModalOrAlertShown: Boolean
        get() = modalOrAlertShown

    /**
     * Compares the four constructor values. The derived flags are not compared because they follow
     * from those values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrawersStates) return false
        if (bottomSheetState != other.bottomSheetState) return false
        if (mainDrawerY != other.mainDrawerY) return false
        if (drawerScreen != other.drawerScreen) return false
        if (isAlertDrawerShown != other.isAlertDrawerShown) return false
        return true
    }

    /**
     * Uses the same four fields as equals, so equal snapshots get equal hashes.
     */
    override fun hashCode(): Int {
        var result = bottomSheetState.hashCode()
        result = 31 * result + mainDrawerY.hashCode()
        result = 31 * result + drawerScreen.hashCode()
        result = 31 * result + isAlertDrawerShown.hashCode()
        return result
    }

    override fun toString(): String {
        return "DrawersStatesForAccessibility(" +
            "bottomSheetState=$bottomSheetState, " +
            "mainDrawerY=$mainDrawerY, " +
            "drawerScreen=$drawerScreen, " +
            "isAlertDrawerShown=$isAlertDrawerShown)"
    }
}
