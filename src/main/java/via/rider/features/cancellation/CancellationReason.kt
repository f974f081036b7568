package via.rider.features.cancellation

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Domain model for a cancellation reason fetched from the server configuration.
 *
 * [key] identifies the reason.
 * [name] is the fallback display title from server configuration.
 * [displayState] controls which ride state the reason is valid in:
 *   - "always_display"          → valid in both pre-ride and live-ride scenarios
 *   - "only_before_ride_is_live" → pre-ride only
 *   - "only_once_ride_is_live"   → live-ride only
 */
data class CancellationReason @JsonCreator constructor(
    @JsonProperty("key") @get:JsonProperty("key") val key: String,
    @JsonProperty("name") @get:JsonProperty("name") val name: String,
    @JsonProperty("is_active") @get:JsonProperty("is_active") val isActive: Boolean,
    @JsonProperty("display_states") @get:JsonProperty("display_states") val displayState: String?,
) {
    /**
     * Raw string values returned by the server in [CancellationReason.displayState].
     */
    enum class DisplayState(val serverName: String) {
        /**
         * serverName values must match the server strings exactly. A reason whose displayState is
         * null or unknown matches no entry and is filtered out by the provider.
         */
        AlwaysDisplay("always_display"),
        /**
         * AlwaysDisplay matches both FutureRide and LiveRide requests, in addition to the
         * type-specific state.
         */
        OnlyOnceRideIsLive("only_once_ride_is_live"),
        OnlyBeforeRideIsLive("only_before_ride_is_live"),
    }
}
