/*
 * Describes the client app in JSON. Client type, version, OS and the client string are required,
 * while the device, app name and locale fields are optional and null by default. isKioskTablet is
 * false by default. appId only returns client, and JsonIgnore stops it from adding a second appId
 * key when an instance is written.
 */
package via.rider.frontend.entity.clientinfo

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ClientSpec(
    @JsonProperty("client_type") val clientType: ClientType,
    @JsonProperty("version") val version: ClientVersion,
    @JsonProperty("os") val os: ClientOs,
    @JsonProperty("client") val client: String,
    @JsonProperty("app_name") val appName: String? = null,
    @JsonProperty("manufacturer") val manufacturer: String? = null,
    @JsonProperty("model") val model: String? = null,
    @JsonProperty("os_version") val osVersion: String? = null,
    @JsonProperty("locale") val locale: String? = null,
    @JsonProperty("is_kiosk_tablet") val isKioskTablet: Boolean = false
) : Serializable {
    /** The app id the spec carries as "client". */
    @get:JsonIgnore
    val appId: String get() = client
}
