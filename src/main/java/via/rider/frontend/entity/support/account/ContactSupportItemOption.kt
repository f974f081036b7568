/*
 * Describes a single contact option within a support item, read from JSON, with nullable
 * sub-service name, label, icon, phone and email details plus a default flag.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The JSON key "email" fills the mail property, and only type is var.
 */
data class ContactSupportItemOption(
        @JsonProperty("sub_service_name")
        val subServiceName: String?,
        @JsonProperty("label")
        val label: String?,
        @JsonProperty("icon_url")
        val iconUrl: String?,
        @JsonProperty("phone")
        val phone: String?,
        @JsonProperty("email")
        val mail: String?,
        @JsonProperty("is_default")
        val isDefault: Boolean,
        @JsonProperty("type")
        var type: ContactSupportType?
)
