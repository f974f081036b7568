/*
 * Each execute call wraps one concessions request in a new NetworkBoundResource and returns that
 * resource's LiveData. The request is built only inside the binder's createCall, with every
 * argument passed on as given, nulls included.
 */
package via.rider.components.ticket

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.GetConcessionsRequest
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/** Loads the rider's concessions from the network as a loading / success / error stream. */
class GetConcessionsTicket {

    /**
     * Each call returns a new LiveData tied to its own request. A second call starts a new request
     * and does not reuse the first one.
     */
    fun execute(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        riderId: String?
    ): LiveData<Resource<GetConcessionsResponse>> {
        return object : NetworkBoundResource<GetConcessionsResponse>() {
            override fun getNetworkBinder(): NetworkResourceBinder<GetConcessionsResponse> =
                object : NetworkResourceBinder<GetConcessionsResponse> {
                    // NetworkBoundResource sends with its own listeners, replacing the ones given here.
                    override fun createCall(): BaseRequest<GetConcessionsResponse, *> =
                        GetConcessionsRequest(credentials, cityId, clientDetails, riderId, {}, {})
                }
        }.asLiveData()
    }
}
