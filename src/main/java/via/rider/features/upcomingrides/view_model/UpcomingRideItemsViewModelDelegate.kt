/*
 * Builds the upcoming-rides banner state: a list of ride items made from the repository's journeys
 * merged with the latest heartbeat, plus one pending banner action (scroll to or auto-open a
 * proposal) that callers set and clear. The items flow gates the ride stream behind a feature
 * check, turns each journey into a titled item, and lifts an active intermodal ride out of the
 * list so it is not shown twice. invalidateUpcomingRidesWhenNeeded must be collected by a caller;
 * it asks the repository to invalidate on every ticker emission while the banner's drawer screen
 * is visible. All banner action methods overwrite the same single state value.
 */
package via.rider.features.upcomingrides.view_model

import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

import android.content.Context
import android.text.format.DateUtils
import hinwech.neumunster.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import via.rider.activities.multileg.MultiLegRepository
import via.rider.activities.multileg.usecase.JourneyLegChecker
import via.rider.features.common.drawer.DrawerRouter
import via.rider.features.editride.EditRideRepository
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.heartbeat.model.HeartbeatInfo
import via.rider.features.trip_details.model.TripDetailsRideType
import via.rider.features.upcomingrides.UpcomingRideToTripRouteMapper
import via.rider.features.upcomingrides.data.network.model.UpcomingJourneyData
import via.rider.features.upcomingrides.dropoffAddressForTitle
import via.rider.features.upcomingrides.entities.UpcomingRidesInvalidateTickerUseCase
import via.rider.features.upcomingrides.entities.UpcomingRidesItems
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem
import via.rider.features.upcomingrides.usecase.IsUpcomingRidesInBannerEnabledUseCase
import via.rider.features.upcomingrides.usecase.UpcomingRidesRepository
import via.rider.frontend.entity.ride.RideProposal
import via.rider.frontend.entity.ride.RideStatus
import via.rider.util.DateUtil
import java.util.Date

/**
 * Being a singleton, every consumer that injects this shares the same banner action and refresh
 * trigger.
 */
@Singleton
class UpcomingRideItemsViewModelDelegate @Inject constructor(
    @ApplicationContext private val context: Context,
    private val drawerRouter: DrawerRouter,
    private val upcomingRidesRepository: UpcomingRidesRepository,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val isUpcomingRidesInBannerEnabledUseCase: IsUpcomingRidesInBannerEnabledUseCase,
    private val isMultiLegInterModalUseCase: JourneyLegChecker,
    private val upcomingRideToTripRouteMapper: UpcomingRideToTripRouteMapper,
    private val editRideRepository: EditRideRepository,
    private val multiLegRepository: MultiLegRepository,
    private val upcomingRidesInvalidateTicker: UpcomingRidesInvalidateTickerUseCase,
) {
    /**
     * Holds at most one pending action, with null meaning none; as a StateFlow it replays the
     * current value to new collectors, which is why clearBannerAction exists.
     */
    private val bannerAction = MutableStateFlow<RideBannerAction?>(null)
    val bannerActionFlow: StateFlow<RideBannerAction?> = bannerAction.asStateFlow()
    /**
     * Cold flow: each collector runs its own combine, which emits only after both sources have
     * produced a value and then again whenever either changes.
     */
    val upcomingRidesItems: Flow<UpcomingRidesItems> =
        combine(
            observeFutureUpcomingRides(),
            heartbeatInfoRepository.getHeartbeatInfoFlow(),
        ) { upcomingRides, heartbeatInfo ->
            mergeUpcomingRidesWithHeartBeat(
                journeyItems = upcomingRides,
                heartBeatInfo = heartbeatInfo,
            )
        }
    /**
     * Starting at null, together with filterNotNull in the invalidation pipeline, keeps that
     * pipeline idle until refreshUpcomingRides is first called; two calls within the same
     * millisecond set an equal value and are conflated into one.
     */
    private val refreshTrigger = MutableStateFlow<Long?>(null)

    /**
     * Triggers an invalidation of the upcoming rides.
     */
    fun refreshUpcomingRides() {
        // Trigger the invalidateUpcomingRidesWhenNeeded flow by emitting a new timestamp
        refreshTrigger.value = System.currentTimeMillis()
    }

    /**
     * Returns the accessible title for [journey], built from the dropoff address and the pickup
     * requested time, or null if address or time are missing.
     */
    @Suppress("MagicNumber")
    private fun accessibleTitle(journey: UpcomingJourneyData): String? {
        val address = journey.dropoffAddressForTitle()
        // The time comes from the first leg with non-null ride data; if that leg's pickup or
        // requested time is null, later legs are not consulted and the result is null.
        val pickupRequestedTime: Date? =
            journey
                .journeyLegs
                ?.firstNotNullOfOrNull { it.viaRideData }
                ?.pickup
                ?.requestedTime

        if (address == null) return null
        if (pickupRequestedTime == null) return null
        return context.getString(
            R.string.upcomingRideBannerAccessibilityLabelWithAddressAndPickupTIme,
            address,
            formatRideDate(pickupRequestedTime),
        )
    }

    /**
     * Returns the localized title for the upcoming ride cell.
     *
     * Uses the dropoff address when available, otherwise the title without address.
     */
    @Suppress("ReturnCount")
    private fun itemTitle(journey: UpcomingJourneyData): String {
        val dropoffDisplayAddress = journey.dropoffAddressForTitle()
        if (dropoffDisplayAddress != null) {
            return context.getString(R.string.your_trip_to, dropoffDisplayAddress)
        }

        return context.getString(R.string.upcomingRideBannerTitleWithoutAddress)
    }

    /**
     * Returns the ride type for analytics tracking when an upcoming ride is opened.
     *
     * - No journey legs → MicroTransit
     * - [JourneyLegChecker.isMultiViaJourney] → ThirdLegsIntermodal
     * - Journey flagged as intermodal → Intermodal
     * - Otherwise → MicroTransit
     */
    private fun rideTypeForAnalytics(journey: UpcomingJourneyData): TripDetailsRideType {
        val journeyLegs = journey.journeyLegs.orEmpty()
        return when {
            journeyLegs.isEmpty() -> {
                TripDetailsRideType.MicroTransit
            }

            // Order matters: the multi-via check runs before the intermodal flag, so a journey
            // that is both is reported as ThirdLegsIntermodal.
            isMultiLegInterModalUseCase.isMultiViaJourney(journeyLegs) -> {
                TripDetailsRideType.ThirdLegsIntermodal
            }

            journey.isIntermodal == true -> {
                TripDetailsRideType.Intermodal
            }

            else -> {
                TripDetailsRideType.MicroTransit
            }
        }
    }

    /**
     * Merges heartbeat ride info into the upcoming ride items.
     * - If the heartbeat holds an intermodal ride (and its banner is not hidden), it becomes activeIntermodalRide
     * - Ride items that match activeIntermodalRide are filtered out to prevent duplicates
     */
    private suspend fun mergeUpcomingRidesWithHeartBeat(
        journeyItems: List<UpcomingJourneyData>,
        heartBeatInfo: HeartbeatInfo,
    ): UpcomingRidesItems {
        // The hide check is re-read on every merge; when it returns true the intermodal data is
        // dropped, so there is no active item and nothing is filtered.
        val currentInterModalData =
            heartBeatInfo.interModalData?.takeIf { !multiLegRepository.shouldHideIntermodalBanner() }
        val activeIntermodalRideItem =
            currentInterModalData?.let { interModalRideData ->
                val uuid = interModalRideData.proposalUUID
                val title = interModalRideData.title
                // Both the UUID and the title are required; if either is missing no active item is
                // built and every journey stays in the list.
                if (uuid != null && title != null) {
                    // The title doubles as the accessibility description, and the late option is
                    // offered only while the ride status is PENDING.
                    UpcomingRidesListItem.UpcomingIntermodalRideItem(
                        title = title,
                        titleAccessibilityDescription = title,
                        rideId = heartBeatInfo.rideId?.toString(),
                        proposalId = uuid,
                        imLateAvailable = interModalRideData.rideStatus == RideStatus.PENDING,
                        passengersCount = heartBeatInfo.rideInfo?.passengers,
                    )
                } else {
                    null
                }
            }

        val activeProposalId = activeIntermodalRideItem?.proposalId
        val upcomingRideItems =
            journeyItems.map { journey ->
                val title = itemTitle(journey)
                UpcomingRidesListItem.UpcomingRideItem(
                    title = title,
                    titleAccessibilityDescription = accessibleTitle(journey) ?: title,
                    rideId = journey.journeyLegs?.firstNotNullOfOrNull { it.rideId },
                    proposalId = journey.proposalId,
                    legs = upcomingRideToTripRouteMapper.map(journey).filterNotNull(),
                    rideType = rideTypeForAnalytics(journey),
                    isInterModalRide = journey.isIntermodal == true,
                )
            }

        // Filter out ride items that match the intermodal ride by proposalId to prevent duplicates
        val filteredRideItems =
            upcomingRideItems.filterNot {
                // Example: with active proposal "A" and journeys with proposal ids A and B, only B
                // remains. The null check keeps journeys with a null proposal id from matching
                // when there is no active ride.
                activeProposalId != null && it.proposalId == activeProposalId
            }

        return UpcomingRidesItems(
            upcomingRides = filteredRideItems,
            activeIntermodalRide = activeIntermodalRideItem,
        )
    }

    /**
     * The feature check runs once per collection; when disabled a single empty list is emitted, so
     * the combined flow still produces items built from the heartbeat alone.
     */
    private fun observeFutureUpcomingRides(): Flow<List<UpcomingJourneyData>> =
        flow { emit(isUpcomingRidesInBannerEnabledUseCase.isEnabled()) }
            .flatMapLatest { isEnabled ->
                if (isEnabled) {
                    upcomingRidesRepository.upcomingRides
                } else {
                    flowOf(emptyList())
                }
            }

    /**
     * Dates on the current day use the "today at" format and all others the general date
     * formatter; the non-null assertions make a null formatter result throw.
     */
    fun formatRideDate(date: Date): String =
        if (DateUtils.isToday(date.time)) {
            DateUtil.formatTodayAt(date)!!
        } else {
            DateUtil.getDateFormatter().format(date)!!
        }

    /**
     * distinctUntilChanged keeps repeated screen emissions with the same visibility from
     * restarting the ticker in flatMapLatest.
     */
    private fun observeUpcomingRideBannerScreenVisible(): Flow<Boolean> =
        drawerRouter.drawerScreenFlow
            .map { screen ->
                upcomingRidesInvalidateTicker.isUpcomingRideVisibleOnDrawerScreen(screen)
            }.distinctUntilChanged()

    /**
     * Runs for as long as the caller's coroutine collects. A new value from any of the three
     * sources (visibility change, ride update or refresh) cancels the current ticker and starts a
     * fresh one if the banner screen is visible. Each emission from the ticker invalidates the
     * repository, and while the screen is hidden nothing is invalidated.
     */
    suspend fun invalidateUpcomingRidesWhenNeeded() {
        combine(
            observeUpcomingRideBannerScreenVisible(),
            editRideRepository.getRideUpdates(),
            refreshTrigger.filterNotNull(),
            ::Triple,
        ).flatMapLatest { (isBannerScreenVisible, _, _) ->
            if (isBannerScreenVisible) {
                upcomingRidesInvalidateTicker()
            } else {
                emptyFlow()
            }
        }.collect {
            upcomingRidesRepository.invalidateUpcomingRides()
        }
    }

    /**
     * A null proposal or a proposal without a UUID clears any pending action instead of leaving
     * the old one in place.
     */
    fun scrollToProposal(selectedProposal: RideProposal?) {
        bannerAction.value =
            selectedProposal?.proposalUUID?.let {
                RideBannerAction.ScrollToItem(it)
            }
    }

    /**
     * Same null rule as scrollToProposal: without a UUID the pending action is cleared.
     */
    fun autoOpenProposal(selectedProposal: RideProposal?) {
        bannerAction.value =
            selectedProposal?.proposalUUID?.let {
                RideBannerAction.AutoOpenItem(it)
            }
    }

    /**
     * Opens the booked ride's details from the banner, as an auto-open action for its proposal.
     */
    fun openRideDetails(bookedProposal: RideProposal?) {
        autoOpenProposal(bookedProposal)
    }

    /**
     * A ride was just booked: the upcoming rides are fetched again so the new ride is listed, and
     * the banner scrolls to it.
     */
    suspend fun addBookedRide(bookedProposal: RideProposal?) {
        // The scroll action is set only after the invalidation call returns, so the refetch has
        // already been requested when the banner reacts.
        upcomingRidesRepository.invalidateUpcomingRides()
        scrollToProposal(bookedProposal)
    }

    /**
     * Called once the action has been handled, so that new collectors do not receive and repeat
     * it.
     */
    fun clearBannerAction() {
        bannerAction.value = null
    }
}
