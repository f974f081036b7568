/*
 * Sends live-support chat analytics events, each tagged with the current ride id. The public track
 * methods pick a fixed event name and an optional message_type, and trackEvent adds ride_id before
 * the extras.
 */
package via.rider.controllers.chat

import via.analytics.events.EventType
import via.rider.analytics.legacy.LegacyAnalyticsEvent
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.repository.repository.RepositoriesContainer

class ChatEvents {
    /**
     * Builds the properties in an anonymous HashMap subclass. ride_id goes in first, so an extra
     * map holding the same key would overwrite it.
     */
    private fun trackEvent(eventName: String, map: HashMap<String, String>? = null) {
        AnalyticsEntryPoint.get().analyticsTracker().track(
            LegacyAnalyticsEvent(
                eventName,
                EventType.Other,
                object : HashMap<String, String>() {
                    init {
                        put(
                            "ride_id",
                            getRideId()
                        )
                        if ((map != null && !map.isEmpty())) putAll(map)
                    }
                }
            )
        )
    }

    fun trackConnectionState(didStart: Boolean) {
        // true sends the connected event and false sends the ended event.
        when (didStart) {
            true -> {
                trackEvent("live_support_chat_connected")
            }
            false -> {
                trackEvent("live_support_chat_ended")
            }
        }
    }

    fun trackAgentMessage() {
        trackEvent(
            "live_support_agent_chat_message",
            hashMapOf("message_type" to "agentMessage")
        )
    }

    fun trackRiderMessage() {
        trackEvent(
            "live_support_rider_chat_message",
            hashMapOf("message_type" to "visitorMessage")
        )
    }

    /**
     * With no current ride, this returns the literal string "null" rather than a null value.
     */
    private fun getRideId(): String {
        return if (RepositoriesContainer.getInstance().rideRepository.rideId.isPresent) {
            RepositoriesContainer.getInstance().rideRepository.rideId.get().toString()
        } else {
            "null"
        }
    }
}
