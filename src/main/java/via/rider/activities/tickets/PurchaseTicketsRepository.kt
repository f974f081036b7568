package via.rider.activities.tickets

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.payment.NonceDetails
import via.rider.frontend.request.PurchaseTicketsRequest
import via.rider.frontend.response.tickets.PurchaseTicketsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/**
 * Sends ticket purchases. Each call sends one request and reports it as loading, then success with
 * the purchased tickets or error.
 */
class PurchaseTicketsRepository {

    fun purchaseTickets(
        whoAmI: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        nonceDetails: NonceDetails?,
        tickets: Map<String, Int>,
        proposalUuid: String?,
    ): LiveData<Resource<PurchaseTicketsResponse>> =
        object : NetworkBoundResource<PurchaseTicketsResponse>() {
            override fun getNetworkBinder(): NetworkResourceBinder<PurchaseTicketsResponse> =
                object : NetworkResourceBinder<PurchaseTicketsResponse> {
                    // The listeners are replaced by the resource's own when it sends the request.
                    override fun createCall(): BaseRequest<PurchaseTicketsResponse, *> =
                        PurchaseTicketsRequest(
                            whoAmI,
                            cityId,
                            clientDetails,
                            nonceDetails,
                            tickets,
                            proposalUuid,
                            ResponseListener { },
                            ErrorListener { },
                        )
                }

            // A purchase is never sent twice, even when its observer comes back.
            override val resendWhenActive: Boolean
                get() = false

            // Leaving the screen must not cancel a purchase that may already be charged.
            override val cancelWhenInactive: Boolean
                get() = false
        }.asLiveData()
}
