package via.rider.statemachine.viewaction

/**
 * How the map's bottom padding is found: an exact height, the address view's peek height, or the
 * bottom sheet's measured content (0 when none applies).
 */
interface SizeViewActionPayload {
    fun getHeight(): Int

    fun isExactHeight(): Boolean

    fun useAddressPeekHeight(): Boolean

    fun useBottomSheetHeight(): Boolean
}
