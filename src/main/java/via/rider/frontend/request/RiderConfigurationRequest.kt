/*
 * Fetches the rider configuration, optionally filtered by sub-services, and can switch on a retry
 * policy for this one request.
 */
package via.rider.frontend.request

import retrofit2.Call
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.request.body.FieldsReq
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.infra.frontend.RetryPolicy
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener

/**
 * subServices is written under the key "sub_services_filter", not a name matching the parameter. A
 * null list leaves the filter out.
 */
class RiderConfigurationRequest(
    whoAmI: WhoAmI?,
    cityId: Long?,
    clientDetails: ClientDetails?,
    subServices: List<String>?,
    responseListener: ResponseListener<GetRiderConfigurationResponse>,
    errorListener: ErrorListener,
    useRetryPolicy: Boolean = false,
) : RiderBaseRequest<GetRiderConfigurationResponse, FieldsReq>(FieldsReq(whoAmI, cityId, clientDetails, mapOf("sub_services_filter" to subServices)), responseListener, errorListener) {
    /**
     * Kotlin runs this block after the base constructor, so setRetryPolicy acts on a fully built
     * request.
     */
    init {
        // A RetryPolicy with the builder's defaults is installed only when useRetryPolicy is true.
        // With the default false, nothing is changed here.
        if (useRetryPolicy) setRetryPolicy(RetryPolicy.newBuilder().build())
    }

    /**
     * Builds the Retrofit Call to viaApi.getRiderConfiguration.
     */
    override fun createCall(): Call<GetRiderConfigurationResponse> = viaApi.getRiderConfiguration(mRequest)
}
