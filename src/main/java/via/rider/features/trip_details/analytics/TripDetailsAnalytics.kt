/*
 * Sends analytics events for the trip details screen: leg actions, drawer and map gestures,
 * alternative lines, ticket purchases, banner impressions and stale fixed-route options. Most
 * route-based events read a fresh route snapshot from the installed provider, add the multileg
 * context, and derive master and ride status from the heartbeat repository. Boolean flags, the
 * last zoom and a set of reported actions hold per-session state, and reset clears them when a
 * screen opens. Map zooms are tracked only after markZoomPending and a later zoom change.
 * Deduplicated actions are sent only for the last action recorded by trackAction.
 */
package via.rider.features.trip_details.analytics

import java.util.Locale
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.activities.multileg.AnalyticsDataForMultileg
import via.rider.analytics.AnalyticsEventFactory
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.tickets.BuyTicketClickAnalyticsEvent
import via.rider.analytics.logs.trip.TripItineraryScreenImpressionAnalyticsEvent
import via.rider.analytics.logs.trip.publictransport.PublicTransportBuyTicketAnalyticsEvent
import via.rider.features.alternative_lines.analytics.AlternativeLinesShownAnalyticsEvent
import via.rider.features.alternative_lines.analytics.AlternativeLinesViewAnalyticsEvent
import via.rider.features.fixed_route_realtime.analytics.FixedRouteStaleAnalyticsEvent
import via.rider.features.heartbeat.HeartbeatInfoRepository
import via.rider.features.intermodal.model.BaseIntermodalLeg
import via.rider.features.intermodal.model.IntermodalLegMapper
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.trip_details.model.TripRouteViaLegUIModel
import via.rider.features.trip_details.model.countIntermodalLegs
import via.rider.features.trip_details.model.countTransitLegs
import via.rider.features.trip_details.model.findIntermodalLegPosition
import via.rider.features.trip_details.model.findTransitLegPosition
import via.rider.features.trip_details.model.getFirstStepText
import via.rider.features.upcomingrides.entities.UpcomingRidesListItem.UpcomingRideItem
import via.rider.frontend.entity.directions.AlternativeLine
import via.rider.frontend.entity.ride.RideStatus
import via.rider.infra.logging.ViaLogger
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.RideScheduleRepository

/**
 * Holds mutable per-screen state with no synchronization, so calls are expected to come from one
 * thread in screen order; reset and trackScreenOpened never clear the route provider.
 */
class TripDetailsAnalytics(
    private val analyticsTracker: AnalyticsTracker,
    private val analyticsLogFactory: AnalyticsEventFactory,
    private val heartbeatInfoRepository: HeartbeatInfoRepository,
    private val rideScheduleRepository: RideScheduleRepository,
    private val localFeatureToggleRepository: LocalFeatureToggleRepository,
) {
    /**
     * Each of these five flags guards one event name in trackEvent, so that event is sent at most
     * once until reset.
     */
    private var drawerExpandSent = false
    private var drawerCollapseSent = false
    private var showRouteScrollSent = false
    private var mapZoomInSent = false
    private var mapZoomOutSent = false
    /**
     * Baseline for zoom comparison; null means the next zoom change only records a baseline and
     * emits nothing.
     */
    private var lastZoom: Float? = null
    /**
     * Set by markZoomPending and cleared by every onMapZoomChanged call, so only the first zoom
     * change after a mark can emit an event.
     */
    private var zoomPending = false
    /**
     * The last action passed to trackAction, reported later by trackReportedAction.
     */
    private var pendingAction: String? = null
    private var multileg: AnalyticsDataForMultileg? = null
    /**
     * Queried on every route-based event instead of storing the route, so each event sees the
     * current model; a null provider or null result makes those events send nothing.
     */
    private var tripRouteProvider: (() -> TripRouteUIModel?)? = null
    /**
     * Action strings already sent by trackReportedAction in this session.
     */
    private val reportedActions = mutableSetOf<String>()

    /**
     * Provide the current [TripRouteUIModel] snapshot.
     */
    fun setTripRouteProvider(provider: (() -> TripRouteUIModel?)?) {
        tripRouteProvider = provider
    }

    /**
     * Update the current multileg analytics context.
     */
    fun setMultileg(multileg: AnalyticsDataForMultileg?) {
        this.multileg = multileg
    }

    /**
     * Track a buy-ticket click event from the trip details screen.
     */
    fun trackBuyTicketClick(riderId: String?) {
        analyticsTracker.track(
            BuyTicketClickAnalyticsEvent(
                AccessFromScreenEnum.BookRide,
                riderId,
            ),
        )
    }

    /**
     * Report an in-ride impression, logging any failure instead of throwing.
     */
    fun reportInRideImpression(tripRouteUIModel: TripRouteUIModel): Result<Unit> =
        runCatching {
            // The factory call sits inside runCatching too, so an exception from building the
            // event is logged and returned like a tracking failure.
            analyticsTracker.track(analyticsLogFactory.createBookingEvent(tripRouteUIModel))
        }.onFailure { ex ->
            LOGGER.warning("Failed to report in-ride impression event", ex)
        }

    /**
     * Reset per-session impression flags and clear reported action history.
     */
    fun reset() {
        // Only session flags and zoom state are cleared; multileg and the route provider keep
        // their values.
        drawerExpandSent = false
        drawerCollapseSent = false
        showRouteScrollSent = false
        mapZoomInSent = false
        mapZoomOutSent = false
        lastZoom = null
        zoomPending = false
        pendingAction = null
        reportedActions.clear()
    }

    /**
     * A trip details screen opened: the session of the previous screen ends, so its one-time
     * events can go out again, and [multileg] becomes the analytics context.
     */
    fun trackScreenOpened(multileg: AnalyticsDataForMultileg?) {
        // Reset runs first, so the new screen starts with fresh one-time flags and a null zoom
        // baseline, and setMultileg then installs the new context.
        reset()
        setMultileg(multileg)
    }

    /**
     * Get the current multileg analytics context.
     */
    fun getMultileg(): AnalyticsDataForMultileg? = multileg

    /**
     * Mark that the next map zoom change should be tracked.
     */
    fun markZoomPending() {
        zoomPending = true
    }

    /**
     * Track a generic leg action with current route/leg context.
     */
    fun trackLegAction(action: String) {
        // Without a route, neither the leg event nor the generic action event below is sent.
        val route = tripRouteProvider?.invoke() ?: return
        val legs = route.legs.filterIsInstance<BaseIntermodalLeg>()
        // The ride id is preferred as the loo id; only a route without one falls back to the
        // multileg request id, and that may also be null.
        analyticsTracker.track(
            RouteLegActionAnalyticsEvent(
                routeType = route.proposalUuid,
                looId = route.rideId?.toString() ?: multileg?.requestId,
                masterStatus = rideStatusValue(),
                rideStatus = routeStatusValue(route),
                legsToDisplay = IntermodalLegMapper.fromLegs(legs).analyticsValue,
                numberOfTransitLegs = route.countTransitLegs(),
                numberOfIntermodalLegs = route.countIntermodalLegs(),
                transitLegPosition = route.findTransitLegPosition(),
                intermodalLegPosition = route.findIntermodalLegPosition(),
                transitLegName = route.getFirstStepText(),
                proposalPosition = multileg?.proposalPosition,
                viaProposalPosition = multileg?.tripPositionViaExcluded,
            ),
        )
        // Sent after the leg event, so this action also becomes the pending action for
        // trackReportedAction.
        trackAction(action)
    }

    /**
     * Track a leg selection action based on the ride id.
     */
    fun trackRideLegSelected(rideId: Long?) {
        // With no route, not even leg_unknown is tracked.
        val route = tripRouteProvider?.invoke() ?: return
        val legs = route.legs.filterIsInstance<BaseIntermodalLeg>()
        // The index counts only BaseIntermodalLeg legs, matching the filtered list passed to
        // IntermodalLegMapper elsewhere.
        val index =
            legs.indexOfFirst { leg ->
                leg is TripRouteViaLegUIModel &&
                    leg.rideId == rideId
            }
        // Positions are one-based: a matching via leg at filtered index 1 gives "leg_2". No match,
        // for example because no via leg has that ride id, gives "leg_unknown".
        val action = if (index >= 0) "leg_${index + 1}" else "leg_unknown"
        trackAction(action)
    }

    /**
     * The rider expanded the duration of the service's leg of [rideId]: the leg is selected, then the
     * expansion is tracked as a leg action.
     */
    fun onDurationExpanded(rideId: Long?) {
        // Order matters: the leg selection sets the pending action to the leg string, then the leg
        // action replaces it with "duration_expanded", so that is what trackReportedAction would
        // report.
        trackRideLegSelected(rideId)
        trackLegAction("duration_expanded")
    }

    /**
     * Track an alternative-lines view for the current leg context.
     */
    fun trackAlternativeLinesView(
        legType: String?,
        alternativeLines: List<AlternativeLine>,
    ) {
        // Without a multileg context nothing is sent; this event goes through
        // UserEngagementTracking instead of the injected tracker.
        val multileg = multileg ?: return
        UserEngagementTracking.trackEvent(
            AlternativeLinesViewAnalyticsEvent(
                multileg = multileg,
                legType = legType,
                localFeatureToggleRepository = localFeatureToggleRepository,
                rideScheduleRepository = rideScheduleRepository,
                alternativeLines = alternativeLines,
            ),
        )
    }

    /**
     * Track an alternative-lines event with the current route and leg context.
     */
    fun trackAlternativeLinesShown(legType: String?) {
        // Unlike the other route events, only multileg is required; if there is no route, every
        // route-derived field is null and the loo id comes from the multileg request id.
        val multileg = multileg ?: return
        val route = tripRouteProvider?.invoke()
        val legs = route?.legs?.filterIsInstance<BaseIntermodalLeg>()
        analyticsTracker.track(
            AlternativeLinesShownAnalyticsEvent(
                multileg = multileg,
                legType = legType,
                localFeatureToggleRepository = localFeatureToggleRepository,
                rideScheduleRepository = rideScheduleRepository,
                masterStatus = rideStatusValue(),
                rideStatus = route?.let { routeStatusValue(it) },
                legsToDisplay = legs?.let { IntermodalLegMapper.fromLegs(it).analyticsValue },
                looId = route?.rideId?.toString() ?: multileg.requestId,
                numberOfTransitLegs = route?.countTransitLegs(),
                numberOfIntermodalLegs = route?.countIntermodalLegs(),
                transitLegPosition = route?.findTransitLegPosition(),
                intermodalLegPosition = route?.findIntermodalLegPosition(),
                transitLegName = route?.getFirstStepText(),
                proposalPosition = multileg.proposalPosition,
                viaProposalPosition = multileg.tripPositionViaExcluded,
            ),
        )
    }

    /**
     * Report the pending action once (deduped by action string).
     */
    fun trackReportedAction() {
        val action = pendingAction ?: return
        // add returns false for a string already in the set, so the same action is reported at
        // most once until reset clears the set.
        if (reportedActions.add(action)) {
            analyticsTracker.track(ReportedActionAnalyticsEvent(action))
        }
    }

    /**
     * Track an action and remember it as the pending action.
     */
    fun trackAction(action: String) {
        // Recorded before tracking, so the pending action is updated even if track throws.
        pendingAction = action
        analyticsTracker.track(
            TripActionAnalyticsEvent(
                action = action,
                masterStatus = rideStatusValue(),
            ),
        )
    }

    /**
     * Track Buy action for public transport tickets.
     */
    fun trackPublicTransportBuyTicket(
        proposalId: String?,
        numOfLegs: Int,
        buttonText: String?,
    ) {
        // The button text and leg count are passed through as given.
        analyticsTracker.track(
            PublicTransportBuyTicketAnalyticsEvent(
                true,
                proposalId,
                numOfLegs,
                buttonText,
            ),
        )
    }

    /**
     * Track banner impressions for the current upcoming ride.
     */
    fun trackBannerImpression(bannerItem: UpcomingRideItem) {
        // Built only from the banner item, without the route provider or multileg, so it is sent
        // even when no route snapshot exists.
        val looId = bannerItem.rideId
        val rideStatus = null
        // Always empty, so the event's leg types list is always empty.
        val intermodalLegs = ArrayList<BaseIntermodalLeg>()
        val proposalId = bannerItem.proposalId
        val rideType = bannerItem.rideType
        val transitLegName = null
        val searchId = null
        val numOfLegs = null
        val legType = null
        val countTransitLegs = null
        val countIntermodalLegs = null
        val transitLegPosition = null
        val intermodalLegPosition = null
        val viaUserExcluded = null
        // Marks the impression as coming from the banner and not from the itinerary screen itself.
        val screenType = "trip_details_banner"
        analyticsTracker.track(
            TripItineraryScreenImpressionAnalyticsEvent(
                tripStatus = rideStatus,
                requestId = searchId,
                rideId = looId,
                legsNumber = numOfLegs,
                legTypes = ArrayList(intermodalLegs.map { it.toString() }),
                proposalUUID = proposalId,
                tripPositionViaExcluded = viaUserExcluded,
                currentLegStage = transitLegPosition,
                currentLegType = legType,
                source = screenType,
                endTripAvailable = false,
                rideType = rideType,
                transitLegName = transitLegName,
                countTransitLegs = countTransitLegs,
                countIntermodalLegs = countIntermodalLegs,
                intermodalLegPosition = intermodalLegPosition,
            ),
        )
    }

    /**
     * Sent once per session and only while a route snapshot is available; it carries the proposal
     * context.
     */
    fun trackDrawerExpand() = trackEvent("trip_details_drawer_expand")

    /**
     * Same one-time rule as expand, and it also carries the proposal context.
     */
    fun trackDrawerCollapse() = trackEvent("trip_details_drawer_collapse")

    /**
     * One-time per session, sent without the proposal position fields.
     */
    fun trackShowRouteScroll() = trackEvent("trip_details_show_route_scroll")

    /**
     * Track the stale timeout event for fixed-route options.
     */
    fun trackFixedRouteStale(staleMinutes: Int) {
        // A missing route drops the stale event entirely, and staleMinutes is passed through
        // unchanged.
        val route = tripRouteProvider?.invoke() ?: return
        val legs = route.legs.filterIsInstance<BaseIntermodalLeg>()
        analyticsTracker.track(
            FixedRouteStaleAnalyticsEvent(
                staleMinutes = staleMinutes,
                masterStatus = rideStatusValue(),
                rideStatus = routeStatusValue(route),
                legsToDisplay = IntermodalLegMapper.fromLegs(legs).analyticsValue,
                looId = route.rideId?.toString() ?: multileg?.requestId,
                numberOfTransitLegs = route.countTransitLegs(),
                numberOfIntermodalLegs = route.countIntermodalLegs(),
                transitLegPosition = route.findTransitLegPosition(),
                intermodalLegPosition = route.findIntermodalLegPosition(),
                transitLegName = route.getFirstStepText(),
                proposalPosition = multileg?.proposalPosition,
                viaProposalPosition = multileg?.tripPositionViaExcluded,
            ),
        )
    }

    /**
     * A whole zoom level the map settled on; tracked like any map zoom change.
     */
    fun trackZoomLevel(zoom: Int) = onMapZoomChanged(zoom.toFloat())

    /**
     * Emit the map zoom events for the first out/in gesture after a user interaction marker.
     */
    fun onMapZoomChanged(currentZoom: Float) {
        // The first change after a reset or screen open only sets the baseline and consumes any
        // pending mark.
        val previousZoom = lastZoom
        if (previousZoom == null) {
            lastZoom = currentZoom
            zoomPending = false
            return
        }
        // Equal zooms emit nothing. Example: baseline 12.0, markZoomPending, then 13.5 sends
        // map_zoom_in; a later 14.0 with no new mark sends nothing, and map_zoom_in stays blocked
        // until reset in any case.
        if (zoomPending && currentZoom != previousZoom) {
            if (currentZoom > previousZoom) {
                trackEvent("map_zoom_in")
            } else {
                trackEvent("map_zoom_out")
            }
        }
        // The baseline moves on every call, tracked or not, so the next direction is measured from
        // the latest zoom.
        lastZoom = currentZoom
        zoomPending = false
    }

    /**
     * Track a drawer/map interaction event with contextual trip metadata.
     * Deduplicates one-time events per session (drawer, route scroll and map zooms).
     */
    private fun trackEvent(eventName: String) {
        // The route check comes before the one-time flags, so an event dropped for lack of a route
        // is not marked as sent and can still go out later.
        val route = tripRouteProvider?.invoke() ?: return
        // Names outside these five branches are not deduplicated here and are tracked on every
        // call.
        when (eventName) {
            "trip_details_drawer_expand" -> {
                if (drawerExpandSent) return
                drawerExpandSent = true
            }
            "trip_details_drawer_collapse" -> {
                if (drawerCollapseSent) return
                drawerCollapseSent = true
            }
            "trip_details_show_route_scroll" -> {
                if (showRouteScrollSent) return
                showRouteScrollSent = true
            }
            "map_zoom_in" -> {
                if (mapZoomInSent) return
                mapZoomInSent = true
            }
            "map_zoom_out" -> {
                if (mapZoomOutSent) return
                mapZoomOutSent = true
            }
        }
        // The proposal context is only sent for drawer events; keep it null elsewhere.
        val includeProposalContext =
            eventName == "trip_details_drawer_expand" ||
                eventName == "trip_details_drawer_collapse"
        // Every event from this method carries the same route context, and hasRideSchedule is read
        // from the repository when each event is built.
        analyticsTracker.track(
            TripDetailsEvent(
                eventName = eventName,
                routeType = route.proposalUuid,
                looId = route.rideId?.toString() ?: multileg?.requestId,
                status = routeStatusValue(route),
                // Map the current intermodal legs to the analytics string payload.
                legsToDisplay =
                    IntermodalLegMapper
                        .fromLegs(route.legs.filterIsInstance<BaseIntermodalLeg>())
                        .analyticsValue,
                masterStatus = rideStatusValue(),
                numberOfTransitLegs = route.countTransitLegs(),
                numberOfIntermodalLegs = route.countIntermodalLegs(),
                hasRideSchedule = rideScheduleRepository.hasRideSchedule(),
                transitLegPosition = route.findTransitLegPosition(),
                intermodalLegPosition = route.findIntermodalLegPosition(),
                transitLegName = route.getFirstStepText(),
                proposalPosition = multileg?.proposalPosition.takeIf { includeProposalContext },
                viaProposalPosition =
                    multileg?.tripPositionViaExcluded.takeIf { includeProposalContext },
            ),
        )
    }

    /**
     * A route status enum such as BOARDED becomes "boarded". Locale.US keeps lowercasing
     * independent of the device locale, and a route with no status falls back to the
     * heartbeat-derived master status.
     */
    fun routeStatusValue(route: TripRouteUIModel): String =
        route.rideStatus?.name?.lowercase(Locale.US) ?: rideStatusValue()

    /**
     * BOARDED is checked before ACCEPTED, so if both are present the result is "in_ride"; with
     * neither present it is "proposal".
     */
    fun rideStatusValue(): String =
        when {
            heartbeatInfoRepository.hasStatus(RideStatus.BOARDED) -> "in_ride"
            heartbeatInfoRepository.hasStatus(RideStatus.ACCEPTED) -> "wfr"
            else -> "proposal"
        }

    private companion object {
        /**
         * Used only for the in-ride impression failure warning.
         */
        private val LOGGER = ViaLogger.getLogger(TripDetailsAnalytics::class.java)
    }
}
