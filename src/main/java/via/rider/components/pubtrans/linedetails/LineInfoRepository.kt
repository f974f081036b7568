package via.rider.components.pubtrans.linedetails

import androidx.lifecycle.LiveData
import via.rider.ViaRiderApplication
import via.rider.features.tenant.TenantIdProvider
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.GetLineInfoRequest
import via.rider.frontend.request.body.LineInfoRequestBody
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource
import via.rider.uimodel.PublicTransportLineDetailsData

/**
 * Loads the stops of a public transport line from the server; nothing is stored, each call asks again.
 */
class LineInfoRepository {

    /**
     * The line of [lineDetailsData] from its stop at its selected time, as a resource the caller may
     * cancel. [clientDetails] are required by the callers before asking but the request body carries only
     * the rider, tenant and city.
     */
    fun getLineInfo(
        whoAmI: WhoAmI?,
        cityId: Long,
        clientDetails: ClientDetails,
        lineDetailsData: PublicTransportLineDetailsData,
    ): NetworkBoundResource<GetLineInfoResponse> {
        val tenantId = TenantIdProvider(ViaRiderApplication.getInstance()).getTenantId()
        return object : NetworkBoundResource<GetLineInfoResponse>() {
            override fun getNetworkBinder(): NetworkResourceBinder<GetLineInfoResponse> =
                object : NetworkResourceBinder<GetLineInfoResponse> {
                    override fun createCall(): BaseRequest<GetLineInfoResponse, *> =
                        GetLineInfoRequest(
                            LineInfoRequestBody(
                                whoAmI,
                                tenantId,
                                cityId,
                                lineDetailsData.lineId,
                                lineDetailsData.selectedTimestamp,
                                lineDetailsData.stopSequenceInLine,
                            ),
                            // The resource sends the request with its own listeners, which replace these.
                            { },
                            { },
                        )
                }
        }
    }

    /** The loading, loaded or failed states of [resource]. */
    fun toLiveData(resource: NetworkBoundResource<GetLineInfoResponse>): LiveData<Resource<GetLineInfoResponse>> =
        resource.asLiveData()
}
