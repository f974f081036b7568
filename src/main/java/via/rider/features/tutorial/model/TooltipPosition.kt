/*
 * Which side of its highlighted area a tutorial tooltip sits on.
 */
package via.rider.features.tutorial.model

sealed class TooltipPosition {
    data object AboveTarget : TooltipPosition()
    data object BelowTarget : TooltipPosition()
}
