/*
 * Maps between BookingEtaStatus constants and their server strings for Jackson; currently the only
 * one is high_eta.
 */
package via.rider.frontend.entity.ride

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue

enum class BookingEtaStatus(serverName: String) {
    HighEta("high_eta");

    var serverActionName: String? = serverName
        @JsonValue
        get

    companion object {
        @JvmStatic
        @JsonCreator
        fun forValue(serverActionName: String): BookingEtaStatus? {
            for (status in BookingEtaStatus.values()) {
                if (status.serverActionName == serverActionName) {
                    return status
                }
            }
            return null
        }
    }

}
