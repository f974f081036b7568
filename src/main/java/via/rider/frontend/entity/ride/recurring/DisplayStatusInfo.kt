package via.rider.frontend.entity.ride.recurring

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Entity class for storing recurring trip detail display status info
 *
 * @property type the type of the display status info
 * @property text the info text of display status info
 * @property color the text color of display status info
 */
data class DisplayStatusInfo(
    @JsonProperty(typeTag) val type: String?,
    @JsonProperty(textTag) var text: String?,
    @JsonProperty(colorTag) val color: String?
) {
    /**
     * Values are the JSON keys bound by the constructor.
     */
    companion object {
        private const val typeTag = "type"
        /**
         * text alone is a var, so it can change after parsing.
         */
        private const val textTag = "text"
        private const val colorTag = "color"
    }
}
