/*
 * An InZoneStatus subtype that carries only an optional button text.
 */
package via.rider.statemachine.payload

data class OutOfPermitted(val buttonText: String?) : InZoneStatus()
