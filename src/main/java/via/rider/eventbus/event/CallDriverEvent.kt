/*
 * Carries the ride supplier to call, which may be null.
 */
package via.rider.eventbus.event

import via.rider.frontend.entity.ride.RideSupplier

data class CallDriverEvent(val rideSupplier: RideSupplier?)
