/*
 * Lists the booking-flow steps with the string resource for each step's title, and converts step
 * names back to constants.
 */
package via.rider.components.tracking

import hinwech.neumunster.R

enum class BookingFlowTrackingStep(val titleId: Int) {
    DETAILS(R.string.details_header),
    SCHEDULE(R.string.scheduler_header),
    LOADER(R.string.loader_header),
    EXTRA_PASSENGERS(R.string.passengers_header),
    PROPOSALS(R.string.proposals_header);
    
    companion object {
        @JvmStatic
        fun containsType(type: String?): Boolean {
            for (state in values()) {
                // use name as value
                if (state.name == type) {
                    return true
                }
            }
            return false
        }
        
        @JvmStatic
        fun convertToType(type: String?): BookingFlowTrackingStep? {
            // Checking first means null or unknown names give null instead of valueOf throwing.
            return if (type != null && containsType(type)) valueOf(type) else null
        }
    }
}
