package via.rider.statemachine.viewaction

import via.rider.frontend.response.GetLineInfoResponse

/**
 * Draws the route of the line shown in the line details view, in the line's colour.
 */
class ShowLineDetailsRouteAction(
    private val lineInfoResponse: GetLineInfoResponse?,
    private val lineColor: Int,
) : LineDetailsViewActionPayload {
    override fun getLineInfoResponse(): GetLineInfoResponse? = lineInfoResponse

    override fun getLineColor(): Int = lineColor
}
