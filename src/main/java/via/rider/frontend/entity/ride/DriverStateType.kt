/*
 * Holds driver state type strings; @JvmField lets Java read DriverStateType.reassigning as a
 * static field.
 */
package via.rider.frontend.entity.ride



object DriverStateType {
    @JvmField
    val reassigning: String = "reassigning"
}
