/*
 * Pairs the is_wav flag, false by default, with an optional title.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class WavInfo(
    @JsonProperty("is_wav") val isWav: Boolean = false,
    @JsonProperty("wav_title") val wavTitle: String? = null
) : Serializable
