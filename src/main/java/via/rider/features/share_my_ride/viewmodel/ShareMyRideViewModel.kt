/*
 * Builds a plain-text summary of the rider's current ride and sends it through an ACTION_SEND
 * intent. shareRide first runs the caller's analytics callback, then buildShareMessage chooses one
 * of four message builders. It uses the leg builder when the heartbeat has no ride id, and the
 * no-vehicle builder when the van model or plate is blank. It uses the no-driver builder when the
 * driver-info toggle is off, and the full builder otherwise. The class also exposes a leg
 * shareability check that delegates to an injected use case.
 */
package via.rider.features.share_my_ride.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import android.content.Context
import android.content.Intent

import androidx.lifecycle.ViewModel

import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.trip_details.usecase.IsShareableLegUseCase
import via.rider.infra.R
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.util.DateUtil

@HiltViewModel
class ShareMyRideViewModel @Inject constructor(
    private val rideStateRepository: HeartbeatInfoRepository,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
    private val isShareableLegUseCase: IsShareableLegUseCase,
    private val subServicesRepo: SubServiceRepository
) : ViewModel() {

    /**
     * Reads the heartbeat snapshot once to choose the branch, and passes it to the chosen builder.
     * The leg branch reads the trip route instead. The service name falls back to the app name
     * when no sub-service is selected.
     */
    private fun buildShareMessage(context: Context, tripDetailsViewModel: TripDetailsViewModel, rideId: Long?): String {
        val rideState = rideStateRepository.getHeartbeatInfo()
        val driverCar = rideState.vanInfo?.vanModel
        val plateNumber = rideState.vanInfo?.plateNumberStr
        val serviceName = subServicesRepo.getSelectedSubServiceModel()?.title ?: context.getString(R.string.app_name)
        // Branches are tested top to bottom. For example, a ride with an id and a van model but a
        // blank plateNumberStr gets the no-vehicle message even when the driver-info toggle is on.
        return when {
            !rideState.hasRideId -> buildMessageForLeg(context, tripDetailsViewModel, rideId, serviceName)
            driverCar.isNullOrBlank() || plateNumber.isNullOrBlank() -> buildMessageWithoutMTInfo(context, rideState, serviceName)
            !localFeatureToggleRepository.showDriverInfoInWaitForRide() -> buildMessageWithoutDriverInfo(context, rideState, serviceName)
            else -> buildMessageWithDriverInfo(context, rideState, serviceName)
        }
    }

    private fun buildMessageWithDriverInfo(
        context: Context,
        rideState: HeartbeatInfo,
        serviceName: String
    ): String {
        // Missing fields become empty strings, so the template always gets six arguments. The eta
        // is formatted from the dropoff timestamp only when that timestamp is present.
        val dropoffAddress = rideState.dropoffLocation?.shortDescription ?: ""
        val riderName = rideState.driverInfo?.name?.firstName ?: ""
        val driverCar = rideState.vanInfo?.vanModel ?: ""
        val plateNumber = rideState.vanInfo?.plateNumber ?: ""
        val eta = rideState.dropoffEtaTime?.let { DateUtil.formatTimestamp(it.toLong()) }

        return context.getString(
            hinwech.neumunster.R.string.shareMyRideMessage,
            serviceName,
            dropoffAddress,
            riderName,
            driverCar,
            plateNumber,
            eta.orEmpty()
        )
    }

    private fun buildMessageForLeg(
        context: Context,
        tripDetailsViewModel: TripDetailsViewModel,
        rideId: Long?,
        serviceName: String
    ): String {
        // Searches only the TripRouteViaLegUIModel entries of the current route for the leg whose
        // rideId matches. A null rideId, a missing route or no match all yield an empty string.
        val legs = tripDetailsViewModel.getCurrentTripRoute()?.legs
        val leg = if (rideId == null || legs == null) {
            null
        } else {
            legs.filterIsInstance<TripRouteViaLegUIModel>().firstOrNull { it.rideId == rideId }
        }
        if (leg == null) return ""
        // Reuses the no-vehicle template. It fills in the leg's dropoff address, or the card label
        // when the address is null, and the leg's dropoff eta as given.
        return context.getString(
            hinwech.neumunster.R.string.shareMyRiderMessageWithoutMTInfo,
            serviceName,
            leg.dropoffAddress ?: leg.cardLabel,
            leg.dropoffEta
        )
    }

    private fun buildMessageWithoutMTInfo(
        context: Context,
        rideState: HeartbeatInfo,
        serviceName: String
    ): String {
        val dropoffAddress = rideState.dropoffLocation?.shortDescription ?: ""
        // Only the dropoff address and eta go into the message, and a missing eta becomes an empty
        // string.
        val eta = rideState.dropoffEtaTime?.let { DateUtil.formatTimestamp(it.toLong()) }

        return context.getString(
            hinwech.neumunster.R.string.shareMyRiderMessageWithoutMTInfo,
            serviceName,
            dropoffAddress,
            eta.orEmpty()
        )
    }

    private fun buildMessageWithoutDriverInfo(
        context: Context,
        rideState: HeartbeatInfo,
        serviceName: String
    ): String {
        val dropoffAddress = rideState.dropoffLocation?.shortDescription ?: ""
        // The van model and plate are included, but the driver's name is not.
        val driverCar = rideState.vanInfo?.vanModel ?: ""
        val plateNumber = rideState.vanInfo?.plateNumber ?: ""
        val eta = rideState.dropoffEtaTime?.let { DateUtil.formatTimestamp(it.toLong()) }

        return context.getString(
            hinwech.neumunster.R.string.shareMyRiderMessageWithoutDriverInfo,
            serviceName,
            dropoffAddress,
            driverCar,
            plateNumber,
            eta.orEmpty()
        )
    }

    /**
     * Delegates to the injected use case, which is invoked as a function.
     */
    fun isLegShareable(leg: TripRouteViaLegUIModel): Boolean {
        return isShareableLegUseCase(leg)
    }

    fun shareRide(
        context: Context,
        tripDetailsViewModel: TripDetailsViewModel,
        rideId: Long?,
        sendAnalyticsEventCallback: () -> Unit
    ) {
        // The callback runs before the message is built and before the activity starts, so it
        // fires even if building or starting later fails.
        sendAnalyticsEventCallback.invoke()
        // The message is built once and stored as EXTRA_TEXT with MIME type text/plain. An empty
        // message from the leg branch is still sent.
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, buildShareMessage(context, tripDetailsViewModel, rideId))
            type = "text/plain"
        }
        // Starts the send intent directly with the given context, without wrapping it in a
        // chooser.
        context.startActivity(sendIntent)
    }
}
