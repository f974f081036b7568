package via.rider.features.trip_details.model

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import via.rider.activities.multileg.MultiLegType
import via.rider.analytics.logs.cancellation.CancellationLog
import via.rider.features.intermodal.model.BaseIntermodalLeg
import via.rider.features.intermodal.model.IntermodalLeg
import via.rider.features.trip_details.ui.timeline.TripRouteImLateItem
import via.rider.features.trip_details.ui.timeline.TripRouteMicroTransitTimelineItem
import via.rider.features.trip_details.ui.timeline.TripRouteShortConnection
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.frontend.request.LegsDetailsFlowType

/**
 * Most fields are nullable with defaults, but icon, rideId, type, isMultiLegIntermodal and the
 * allow flags have no defaults, so every caller must supply them.
 */
data class TripRouteViaLegUIModel(
    @DrawableRes val icon: Int,
    val rideId: Long?,
    val type: String?,
    val pickupEta: String? = null,
    val showPickupLiveIcon: Boolean? = false,
    val cardLabel: String? = null,
    val dropoffEta: String? = null,
    val cardTitle: String? = null, // the title of the card
    val isShortConnection: Boolean = false, // whether the trip shows a short connection warning
    val shortConnectionTitle: String? = null,
    val driverDetailsUiModel: DriverDetailsUiModel? = null,
    val isHighDemand: Boolean = false,
    val rideState: RideStatus? = null,
    val numOfPassengers: Int? = null,
    val allowChangePassengersAndLuggageInWfr: Boolean,
    val onImLateClick: (() -> Unit)? = null,
    val pickupLatLng: ViaLatLng? = null,
    val pickupTimestamp: Long? = null,
    val dropoffLatLng: ViaLatLng? = null,
    val showQrCode: Boolean = false,
    val allowShowingMicrotransitTripOptions: Boolean,
    val allowShowingImLateOption: Boolean,
    val allowShowingPaymentMethod: Boolean,
    val contentDescription: String? = null,
    val leadingDisclaimerLabel: String? = null,
    val pickupAddress: String? = null,
    val dropoffAddress: String? = null,
    val isMultiLegIntermodal : Boolean,
    val legsDetailsFlowType: LegsDetailsFlowType = LegsDetailsFlowType.GENERAL,
    val isRideProgressed : Boolean = false,
    val rideSupplier: RideSupplier? = null,
    val cancellationSource: CancellationLog? = null,
    val iconUrl: String? = null,
    val duration: String? = null,
): TripRouteLegUIModel, IntermodalLeg, BaseIntermodalLeg {
    
    // Computed once at construction, not on each read. It is true for every flow type except
    // NEXT_RIDES and PROPOSAL, so the default GENERAL gives true.
    val isOtherFlowType = legsDetailsFlowType != LegsDetailsFlowType.NEXT_RIDES  &&
            legsDetailsFlowType != LegsDetailsFlowType.PROPOSAL
    // Returns type itself on every read.
    val analyticsName: String?
        get() = type

    /** The driver can be called while the ride is awaited and a number, real or masked, is known. */
    val isCallDriverEnabled: Boolean
        get() = rideState == RideStatus.ACCEPTED &&
            driverDetailsUiModel?.let { it.isPhoneNumberMasked || it.phoneNumber != null } == true

    /** The leg whose ride is under way: awaited or boarded. */
    val isActiveLeg: Boolean
        get() = rideState == RideStatus.ACCEPTED || rideState == RideStatus.BOARDED

    // Exposes rideState through the leg interfaces, so they see the same status this model uses
    // for isActiveLeg.
    override val legStatus: RideStatus? get() {
        return rideState
    }

    // Parsed from the type string on every read rather than stored.
    override val multiLegType: MultiLegType? get() {
        return MultiLegType.fromValue(this.type)
    }

    @Composable
    override fun DrawLeg() {
        // Drawn first, so the warning appears above the rest of the leg.
        if (isShortConnection) {
            TripRouteShortConnection(shortConnectionTitle)
        }
        // Shown only when a click handler exists and the option is allowed. It also gets
        // isShortConnection, so it can adapt to the warning above it.
        if (onImLateClick != null && allowShowingImLateOption) {
            TripRouteImLateItem(
                isShortConnection,
                onClick = onImLateClick
            )
        }
        // Always drawn last, whatever the flags, and it is given the whole model.
        TripRouteMicroTransitTimelineItem(leg = this@TripRouteViaLegUIModel)
    }
}
