/*
 * Reports the result of applying a promo code: links, the updated account and a message.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.infra.frontend.response.BaseResponse

/**
 * wav_code defaults to false. The app and web links are separate nullable strings.
 */
data class UsePromoCodeResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("app_link") val appLink: String? = null,
    @JsonProperty("web_link") val webLink: String? = null,
    @JsonProperty("rider_account") val riderAccount: RiderAccount? = null,
    @JsonProperty("message") val message: String? = null,
    @JsonProperty("wav_code") val isWavCode: Boolean = false,
) : BaseResponse(uuid)
