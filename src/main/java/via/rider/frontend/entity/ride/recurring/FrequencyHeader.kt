package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Entity class for storing calendar date header details
 *
 * @property frequencyStr the header text
 * @property frequency the frequency entries of the header
 * @property etaTs the timestamp of the header
 */
data class FrequencyHeader(
    @JsonProperty(frequencyStrTag) val frequencyStr: String?,
    @JsonProperty(frequencyTag) val frequency: List<String>?,
    @JsonProperty(etaTimeStampTag) val etaTs: Double?
) {
    /**
     * Values are the JSON keys each property binds to.
     */
    companion object {
        /**
         * frequencyStr reads the key text, not frequency_str.
         */
        private const val frequencyStrTag = "text"
        private const val frequencyTag = "frequency"
        private const val etaTimeStampTag = "eta_ts"
    }
}
