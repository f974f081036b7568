/*
 * Turns a trip leg and its live vehicle feed into the data for an ETA marker on the map, or
 * returns null when either input is missing or incomplete. The single method takes the vehicle
 * position, pickup ETA and last update time from the feed. It formats both times as short relative
 * text and pairs them with the leg's parsed line color and the polyline to pickup.
 */
package via.rider.features.trip_details.mapper

import android.content.Context
import via.rider.frontend.entity.directions.LiveVehicleData
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.model.multileg.EtaMarkerData
import via.rider.model.multileg.VehicleLiveDataState
import via.rider.util.LineColorResolver
import via.rider.util.RelativeDateTimeUtils

object LiveVehicleMapper {

    fun buildVehicleLiveData(
        context: Context,
        legData: MultiLeg?,
        liveVehicleData: LiveVehicleData?
    ): EtaMarkerData? {
        legData ?: return null
        liveVehicleData?.let {
            // The location wrapper, its inner position and the pickup ETA must all be present.
            // Otherwise control falls through to the final null, so a partial feed never yields a
            // marker without a position.
            if (it.vanCurrentLocation != null && it.pickupEtaTimestamp != null && it.vanCurrentLocation.vanLocation != null) {
                // A null isRealTime counts as Stale, the same as false.
                val state = if (it.isRealTime == true) {
                    VehicleLiveDataState.Live
                } else {
                    VehicleLiveDataState.Stale
                }
                // The ETA timestamp is multiplied by 1000 before formatting, so a value of 1700 is
                // passed as 1700000.
                val etaText = RelativeDateTimeUtils.formatRelativeTimeDetailed(
                    context = context,
                    timestamp = it.pickupEtaTimestamp * 1000,
                    timeFormat = RelativeDateTimeUtils.TimeFormat.Short,
                    minutesFormat = RelativeDateTimeUtils.MinutesFormat.Min,
                )
                // A missing last-update time leaves lastUpdated as an empty string, not null.
                val lastSeenText = if (it.vanCurrentLocation?.lastUpdateTimestamp != null) {
                    RelativeDateTimeUtils.formatRelativeTimeDetailed(
                        context = context,
                        timestamp = it.vanCurrentLocation.lastUpdateTimestamp * 1000L,
                        timeFormat = RelativeDateTimeUtils.TimeFormat.Short,
                        minutesFormat = RelativeDateTimeUtils.MinutesFormat.Min,
                    )
                } else {
                    ""
                }
                val vehicleData = EtaMarkerData(
                    vehicleLiveDataState = state,
                    latestEta = etaText,
                    lastUpdated = lastSeenText,
                    vehicleLocation = it.vanCurrentLocation.vanLocation,
                    lineColor = LineColorResolver.parseLineColor(context, legData.lineColor),
                    polylineToPickup = it.polylineToPickup
                )

                return vehicleData
            }
        }
        return null
    }
}
