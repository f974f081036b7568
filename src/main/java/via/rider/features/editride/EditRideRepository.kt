package via.rider.features.editride

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.city.CityManager
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide
import via.rider.frontend.request.EditPrescheduledRecurringRideRequest
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.util.ClientUtil

/**
 * Sends changes to booked prescheduled rides and tells whoever shows rides that one changed.
 */
@Singleton
class EditRideRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val accountRepository: AccountRepository,
    private val isUserJwtAuthenticatedUseCase: IsUserJwtAuthenticatedUseCase,
    private val cityManager: CityManager,
) {
    /**
     * The time of the last successful edit. It starts at 0 so that collectors get a first value
     * at once and later ones after each edit.
     */
    private val rideUpdates = MutableStateFlow(0L)

    fun getRideUpdates(): Flow<Long> = rideUpdates.asStateFlow()

    /**
     * Sends [ride] as the new version of the ride; with [editSeries] the change applies to the
     * following rides of [series] too. Exactly one of [onSuccess] and [onError] is called.
     */
    fun editRide(
        ride: PrescheduledRecurringSeriesRide,
        series: PrescheduledRecurringSeries?,
        editSeries: Boolean,
        onSuccess: (PrescheduledRecurringRideResponse) -> Unit,
        onError: (APIError) -> Unit,
    ) {
        // A JWT-authenticated rider is identified by the token, not by credentials in the body.
        val credentials = if (isUserJwtAuthenticatedUseCase.isAuthenticated()) {
            null
        } else {
            accountRepository.getCredentials().orElse(null)
        }
        EditPrescheduledRecurringRideRequest(
            credentials,
            cityManager.getCurrentCityId(),
            ClientUtil(context).getClientDetails(),
            ride,
            series,
            editSeries,
            { response ->
                logger.debug("Ride ${ride.id} edited, series: $editSeries")
                rideUpdates.value = System.currentTimeMillis()
                onSuccess(response)
            },
            { error ->
                logger.warning("Editing ride ${ride.id} failed", error)
                onError(error)
            },
        ).send()
    }

    private companion object {
        val logger: ViaLogger = ViaLogger.getLogger(EditRideRepository::class.java)
    }
}
