/*
 * Supplies the sharing screen's content: social follow links, the share message and the referral
 * sharing options.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.sharing.ReferralSharingOption
import via.rider.frontend.entity.sharing.SocialLinkEntity
import via.rider.infra.frontend.response.BaseResponse

/**
 * All fields default to null, so each section of the sharing screen must be checked before it is
 * shown.
 */
data class GetShareConfigurationsResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("follow_us_options") val followUsOptions: List<SocialLinkEntity>? = null,
    @JsonProperty("share_message") val shareMessage: String? = null,
    @JsonProperty("referral_sharing_options") val referralSharingOptions: List<ReferralSharingOption>? = null,
    // The rider's own referral code, shared with friends.
    @JsonProperty("promo_code") val promoCode: String? = null,
) : BaseResponse(uuid)
