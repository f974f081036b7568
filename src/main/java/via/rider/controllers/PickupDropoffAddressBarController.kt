package via.rider.controllers

/**
 * The pickup/dropoff address bar. Its dropoff state is posted on the event bus whenever the
 * dropoff field changes, so the booking flow can react (e.g. reset the dropoff button when the
 * rider clears it).
 */
class PickupDropoffAddressBarController private constructor() {

    /** The state of the dropoff field of the address bar. */
    enum class DropoffState {
        /** No dropoff chosen yet, or the rider cleared it. */
        DROPOFF_NOT_SET,

        /** The rider is typing or choosing a dropoff. */
        DROPOFF_EDITING,

        /** A dropoff address is set. */
        DROPOFF_SET
    }
}
