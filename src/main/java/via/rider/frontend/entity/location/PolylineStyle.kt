/*
 * Polyline drawing style that Jackson builds through the annotated constructor from snake_case
 * JSON keys; every field is nullable, so a missing key gives null.
 */
package via.rider.frontend.entity.location

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class PolylineStyle @JsonCreator constructor(
    @JsonProperty("thickness")
    val thickness: Thickness?,

    @JsonProperty("pattern")
    val pattern: String?,

    @JsonProperty("color")
    val color: String?,

    @JsonProperty("zoom_level")
    val zoomLevel: Int?
) {
    /**
     * Named pattern values; the pattern field itself stays a plain String.
     */
    enum class PolylinePattern {
        SOLID,
        DOT
    }
}
