package via.rider.statemachine.payload

/**
 * Whether the selected location is in the service zone.
 */
abstract class InZoneStatus

object InZone : InZoneStatus()

object OutOfZone : InZoneStatus()
