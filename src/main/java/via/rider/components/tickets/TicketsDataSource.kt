/*
 * Both public calls go through networkResource. It turns a request factory into a
 * NetworkBoundResource and returns that resource's LiveData. The two calls differ only in the
 * request type they build and the arguments they pass into it.
 */
package via.rider.components.tickets

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.rider.tickets.ScanTicketDetails
import via.rider.frontend.request.AddExistingTicketRequest
import via.rider.frontend.request.GetTicketsRequest
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/**
 * Loads the rider's tickets and adds scanned existing tickets. Each call sends one request and
 * reports it as loading, then success or error.
 */
class TicketsDataSource {

    fun getTickets(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        riderId: String?,
    ): LiveData<Resource<GetTicketsResponse>> =
        networkResource {
            // This lambda does not run here. The resource calls it through createCall when it
            // builds the request.
            GetTicketsRequest(credentials, cityId, clientDetails, riderId, ResponseListener { }, ErrorListener { })
        }

    /**
     * All ticketsDetails go in one request. An empty list is sent as it is, with no check.
     */
    fun addExistingTicket(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        ticketsDetails: List<ScanTicketDetails>,
    ): LiveData<Resource<AddExistingTicketResponse>> =
        networkResource {
            AddExistingTicketRequest(credentials, cityId, clientDetails, ticketsDetails, ResponseListener { }, ErrorListener { })
        }

    /**
     * The request's listeners are replaced by the resource's own when it is sent.
     */
    private fun <T : via.rider.infra.frontend.response.BaseResponse> networkResource(
        request: () -> BaseRequest<T, *>,
    ): LiveData<Resource<T>> =
        object : NetworkBoundResource<T>() {
            override fun getNetworkBinder(): NetworkResourceBinder<T> =
                object : NetworkResourceBinder<T> {
                    // The factory runs on each createCall, so every call builds a new request
                    // object instead of sharing one.
                    override fun createCall(): BaseRequest<T, *> = request()
                }
        }.asLiveData()
}
