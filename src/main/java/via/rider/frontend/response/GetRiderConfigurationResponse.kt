/*
 * Bundles the rider-side configuration the app reads from the server. It covers integrations keyed
 * by name, links, the dynamic menu metadata, app-wide settings, agreements, phone verification,
 * sign-up, announcements, contact support, and payment provider public configs. Each field is
 * nullable and defaults to null, so a partial reply still builds. Callers must check every section
 * before using it.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.rider.configurations.AgreementsConfigurations
import via.rider.frontend.entity.rider.configurations.AppConfigurationMap
import via.rider.frontend.entity.rider.configurations.ConfigurationAnnouncements
import via.rider.frontend.entity.rider.configurations.ContactSupportConfigurations
import via.rider.frontend.entity.rider.configurations.FlexityConfiguration
import via.rider.frontend.entity.rider.configurations.Integration
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations
import via.rider.frontend.entity.rider.configurations.RiderConfigurationLinks
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata
import via.rider.frontend.response.account.PaymentProviderPublicConfigs
import via.rider.infra.frontend.response.BaseResponse

/**
 * consent_types is typed Any?, so it holds whatever untyped value the JSON mapper builds for it.
 * show_sub_service_selector and show_next_rides are Boolean?, which gives three states, where null
 * means the server sent no value. Flexity settings are kept per sub-service in a string-keyed map.
 */
data class GetRiderConfigurationResponse(
    @JsonProperty("uuid") val uuid: String? = null,
    @JsonProperty("integrations") val integrations: Map<String, Integration>? = null,
    @JsonProperty("links") val links: RiderConfigurationLinks? = null,
    @JsonProperty("menu_metadata") val menuMetadata: MenuMetadata? = null,
    @JsonProperty("app_configuration_map") val appConfigurationMap: AppConfigurationMap? = null,
    @JsonProperty("agreements_configurations") val agreementsConfigurations: AgreementsConfigurations? = null,
    @JsonProperty("phone_verification_configurations") val phoneVerificationConfigurations: PhoneVerificationConfigurations? = null,
    @JsonProperty("sign_up_configurations") val signUpConfigurations: SignUpConfigurations? = null,
    @JsonProperty("configuration_announcements") val configurationAnnouncements: ConfigurationAnnouncements? = null,
    @JsonProperty("contact_support_configurations") val contactSupportConfigurations: ContactSupportConfigurations? = null,
    @JsonProperty("consent_types") val consentTypes: Any? = null,
    @JsonProperty("show_sub_service_selector") val showSubServiceSelector: Boolean? = null,
    @JsonProperty("show_next_rides") val showNextRides: Boolean? = null,
    @JsonProperty("flexity_configurations_per_sub_service") val flexityConfigurationsPerSubService: Map<String, FlexityConfiguration>? = null,
    @JsonProperty("partner_name") val partnerName: String? = null,
    @JsonProperty("payment_provider_public_configs") val paymentProviderPublicConfigs: PaymentProviderPublicConfigs? = null,
) : BaseResponse(uuid)
