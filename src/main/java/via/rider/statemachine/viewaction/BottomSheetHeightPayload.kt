package via.rider.statemachine.viewaction

/**
 * A fixed bottom sheet height used as the map's bottom padding when the bottom boundaries are to
 * be calculated; no padding otherwise. The map logo stays in place when asked.
 */
data class BottomSheetHeightPayload(
    private val height: Int,
    val calculateBottomBoundaries: Boolean,
    val dontPlaceMapLogo: Boolean = false,
) : SizeViewActionPayload {
    override fun getHeight(): Int = height

    override fun isExactHeight(): Boolean = calculateBottomBoundaries

    override fun useAddressPeekHeight(): Boolean = false

    override fun useBottomSheetHeight(): Boolean = false
}
