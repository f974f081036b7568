/*
 * Supplies a fresh parameter map recording which booking flow the server settings enable.
 */
package via.rider.statemachine.analytics

import via.rider.ViaRiderApplication
import via.rider.managers.BaseServerSettings

/**
 * Shared analytics params calculation
 */
interface AnalyticsParamsProvider {

    /**
     * A supported feature gives do_first, otherwise pu_first, and each call returns a new mutable
     * map.
     */
    fun getAnalyticsParams(): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            put(
                NEW_BOOKING_FLOW_TYPE,
                if (BaseServerSettings.getInstance(ViaRiderApplication.getInstance()).isFeatureSupported) "do_first" else "pu_first"
            )
        }
    }

    companion object {
        private const val NEW_BOOKING_FLOW_TYPE = "new_booking_flow_type"
    }
}
