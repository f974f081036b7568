/*
 * Gathers a rider's account data in one response: account and personas, purchase options and info,
 * promo code info, WAV info, agreements, consents, active sub-services and constraints. Every
 * property has a default, so a no-argument constructor exists as well.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.person.Personas
import via.rider.frontend.entity.purchase.BuyRidesInfo
import via.rider.frontend.entity.purchase.BuySubscriptionInfo
import via.rider.frontend.entity.purchase.CreditPurchaseOption
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption
import via.rider.frontend.entity.rider.AcceptedAgreements
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.rider.frontend.entity.rider.RiderConstraint
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.entity.rider.services.AccountSubServiceEntity
import via.rider.infra.frontend.response.BaseResponse

/**
 * riderAccount, personas and buySubscriptionInfo are var, so they can be replaced after the
 * response is built, while the others are fixed. serverProvider is a plain Int that defaults to 0,
 * not null. riderConsent maps string keys to RiderConsentStatus.
 */
data class GetAccountResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("rider_account") var riderAccount: RiderAccount? = null,
    @JsonProperty("personas") var personas: Personas? = null,
    @JsonProperty("subscription_purchase_options") val subscriptionPurchaseOptions: List<SubscriptionPurchaseOption>? = null,
    @JsonProperty("credit_purchase_options") val creditPurchaseOptions: List<CreditPurchaseOption>? = null,
    @JsonProperty("buy_rides_info") val buyRidesInfo: BuyRidesInfo? = null,
    @JsonProperty("buy_subscription_info") var buySubscriptionInfo: BuySubscriptionInfo? = null,
    @JsonProperty("promo_code_info") val promoCodeInfo: PromoCodeInfo? = null,
    @JsonProperty("server_provider") val serverProvider: Int = 0,
    @JsonProperty("wav_info") val wavInfo: WavInfo? = null,
    @JsonProperty("accepted_agreements") val acceptedAgreements: AcceptedAgreements? = null,
    @JsonProperty("rider_consent") val riderConsent: HashMap<String, RiderConsentStatus>? = null,
    @JsonProperty("active_sub_services") val activeSubServices: List<AccountSubServiceEntity>? = null,
    // The ride quotas the rider is held to, one per capped sub-service.
    @JsonProperty("constraints") val constraints: List<RiderConstraint>? = null,
) : BaseResponse(uuid) {
    /**
     * Holds only menu_name from promo_code_info, and menuName defaults to null.
     */
    data class PromoCodeInfo(@JsonProperty("menu_name") val menuName: String? = null)
}
