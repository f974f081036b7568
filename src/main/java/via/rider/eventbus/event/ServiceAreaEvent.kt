/*
 * Carries one of two service-area steps, chosen from its nested enum.
 */
package via.rider.eventbus.event

data class ServiceAreaEvent(val type: PolygonEvent) {
    enum class PolygonEvent {
        GET_SERVICE_BOUND,
        SERVICE_AREA_LOADED
    }
}
