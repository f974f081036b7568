/*
 * Declares the Retrofit call that posts a JSON settings request and suspends until the response is
 * parsed into a FlexityReaderConfig.
 */
package via.rider.features.flexity_reader.data.network

import via.rider.features.flexity_reader.data.network.model.FlexityReaderConfig
import via.rider.features.flexity_reader.data.network.model.FlexityReaderConfigRequestBody
import via.rider.frontend.WhoAmIRequired
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface FlexityReaderApi {

    /**
     * Callers that pass no argument send the shared instance from
     * FlexityReaderConfigRequestBody.default().
     */
    @Headers("Content-Type: application/json")
    @POST("/flexity-reader/v2/rider/settings")
    @WhoAmIRequired
    suspend fun getFlexityReaderConfig(
        @Body request: FlexityReaderConfigRequestBody = FlexityReaderConfigRequestBody.default(),
    ): FlexityReaderConfig
}
