/*
 * Icon resources and size per point type; NONE, the only constant, uses zeros and nulls.
 */
package via.rider.frontend.entity.location.poi



enum class PoiType(
    val iconResId: Int,
    val iconBgResId: Int,
    val accessibilityIconResId: Int?,
    val iconAccessibilityBgResId: Int?,
    val iconWidth: Int,
    val iconHeight: Int,
) {
    NONE(0, 0, null, null, 0, 0)
}
