/*
 * Each execute call wraps one concession change in a new NetworkBoundResource and returns its
 * LiveData. The request is built in the binder's createCall from the arguments exactly as given.
 */
package via.rider.components.ticket

import androidx.lifecycle.LiveData
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.SetConcessionRequest
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/** Sends one concession change and reports it as a loading / success / error stream. */
class SetConcessionTicket {

    /**
     * concessionId, enable and inputFields go into the request unchanged. A null inputFields list,
     * or null maps and keys inside it, are passed along as they are.
     */
    fun execute(
        credentials: WhoAmI?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        riderId: String?,
        concessionId: Int,
        enable: Boolean,
        inputFields: List<Map<String?, String?>?>?
    ): LiveData<Resource<SetConcessionResponse>> {
        // A new resource is made on each call, so two changes sent one after the other are two
        // separate requests, each observed through its own LiveData.
        return object : NetworkBoundResource<SetConcessionResponse>() {
            override fun getNetworkBinder(): NetworkResourceBinder<SetConcessionResponse> =
                object : NetworkResourceBinder<SetConcessionResponse> {
                    // NetworkBoundResource sends with its own listeners, replacing the ones given here.
                    override fun createCall(): BaseRequest<SetConcessionResponse, *> =
                        SetConcessionRequest(
                            credentials, cityId, clientDetails, riderId, concessionId, enable, inputFields, {}, {}
                        )
                }
        }.asLiveData()
    }
}
