package via.rider.statemachine.viewaction

import via.rider.frontend.response.GetLineInfoResponse

/**
 * A public transport line whose route the map draws.
 */
interface LineDetailsViewActionPayload {
    fun getLineInfoResponse(): GetLineInfoResponse?

    fun getLineColor(): Int
}
