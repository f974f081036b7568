/*
 * Title and subtitle for a concessions page; @JvmField exposes them to Java as public fields, not
 * getters.
 */
package via.rider.frontend.entity.rider.concessions

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class ConcessionActivityTitles(
    @JsonProperty("page_title") @JvmField val pageTitle: String? = null,
    @JsonProperty("page_sub_title") @JvmField val pageSubTitle: String? = null
) : Serializable
