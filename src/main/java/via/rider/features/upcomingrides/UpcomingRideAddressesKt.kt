package via.rider.features.upcomingrides

import via.rider.features.upcomingrides.data.network.model.RideStop
import via.rider.features.upcomingrides.data.network.model.UpcomingJourneyData

// First non-empty address or description, series address first, then requested, then planned location.
internal fun RideStop.addressForTitle(): String? =
    listOfNotNull(
        seriesAddress,
        requestedLocation?.address,
        requestedLocation?.description,
        plannedLocation?.address,
        plannedLocation?.description,
    ).firstOrNull { it.isNotEmpty() }

// Falls back to the pickup of the first leg that has ride data.
internal fun UpcomingJourneyData.pickupAddressForTitle(): String? =
    seriesOriginAddress
        ?: journeyLegs
            ?.mapNotNull { leg -> leg.viaRideData }
            ?.firstOrNull()
            ?.pickup
            ?.addressForTitle()

// Falls back to the dropoff of the last leg that has ride data.
internal fun UpcomingJourneyData.dropoffAddressForTitle(): String? =
    seriesDestinationAddress
        ?: journeyLegs
            ?.mapNotNull { leg -> leg.viaRideData }
            ?.lastOrNull()
            ?.dropoff
            ?.addressForTitle()
