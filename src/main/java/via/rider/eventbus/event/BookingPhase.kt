/*
 * Three booking phases declared as NONE, PU_DO and PROPOSAL, with ordinals zero to two.
 */
package via.rider.eventbus.event

enum class BookingPhase {
    NONE,
    PU_DO,
    PROPOSAL
}
