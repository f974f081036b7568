/*
 * Carries what a button's action needs: an id, a URL and a package name, each possibly null.
 * Unknown JSON keys are ignored.
 */
package via.rider.infra.entity.announcement

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class AnnouncementButtonActionData(
    @JsonProperty("id") val id: String?,
    @JsonProperty("url") val url: String?,
    @JsonProperty("package_name") val packageName: String?,
) : Serializable
