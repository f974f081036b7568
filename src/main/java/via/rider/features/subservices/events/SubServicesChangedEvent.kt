package via.rider.features.subservices.events

/** Bus event: the rider switched sub-service and its city configuration is loaded. */
class SubServicesChangedEvent

typealias SubServiceChangeAcceptedEvent = SubServicesChangedEvent
