package via.rider.components.pubtrans

import androidx.lifecycle.LiveData
import via.rider.ViaRiderApplication
import via.rider.features.tenant.TenantIdProvider
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.request.PublicTransportTimetableRequest
import via.rider.frontend.request.body.TimetableRequestBody
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource
import via.rider.uimodel.PublicTransportTimetableData

/**
 * Loads the departures of a public transport stop from the server; nothing is stored, each call asks again.
 */
class TimetableRepository {

    /**
     * The timetable of the stop in [timetableData] from its selected time on, as a resource that is loading,
     * then loaded or failed. [clientDetails] are required by the callers before asking but the request body
     * carries only the rider, tenant and city.
     */
    fun getTimetable(
        whoAmI: WhoAmI?,
        cityId: Long,
        clientDetails: ClientDetails,
        timetableData: PublicTransportTimetableData,
    ): LiveData<Resource<PublicTransportTimetableResponse>> {
        val tenantId = TenantIdProvider(ViaRiderApplication.getInstance()).getTenantId()
        return object : NetworkBoundResource<PublicTransportTimetableResponse>() {
            override fun getNetworkBinder(): NetworkResourceBinder<PublicTransportTimetableResponse> =
                object : NetworkResourceBinder<PublicTransportTimetableResponse> {
                    override fun createCall(): BaseRequest<PublicTransportTimetableResponse, *> =
                        PublicTransportTimetableRequest(
                            TimetableRequestBody(
                                whoAmI,
                                tenantId,
                                cityId,
                                timetableData.poiId,
                                ViaLatLng.fromGoogle(timetableData.origin),
                                ViaLatLng.fromGoogle(timetableData.destination),
                                timetableData.selectedTimestamp,
                                timetableData.walkingTimeToWlp,
                            ),
                            // The resource sends the request with its own listeners, which replace these.
                            { },
                            { },
                        )
                }
        }.asLiveData()
    }
}
