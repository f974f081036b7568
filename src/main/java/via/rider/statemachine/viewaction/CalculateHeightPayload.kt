/*
 * Holds the four values of a padding request and returns each unchanged through
 * SizeViewActionPayload. The constructor checks nothing, so the flags combine exactly as the
 * caller sets them.
 */
package via.rider.statemachine.viewaction

/**
 * Padding request of the address views.
 */
data class CalculateHeightPayload(
    private val height: Int,
    private val addressPeekHeight: Boolean,
    private val bottomSheetHeight: Boolean,
    private val exactHeight: Boolean,
) : SizeViewActionPayload {
    override fun getHeight(): Int = height

    override fun isExactHeight(): Boolean = exactHeight

    override fun useAddressPeekHeight(): Boolean = addressPeekHeight

    override fun useBottomSheetHeight(): Boolean = bottomSheetHeight
}
