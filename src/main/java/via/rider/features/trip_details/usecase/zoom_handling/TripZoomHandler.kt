/*
 * Chooses and builds the map zoom for the trip details screen from the visible zoom button's type,
 * the trip route state and the map elements. Both invoke overloads accept only a ViewState.Success
 * route, and both pass it to resolveZoom, which hands off to one of four zoom use cases. The
 * activity overload first requests location permission and replaces a null container with an empty
 * one. The other overload returns null when map elements are null. A null result means no zoom
 * applies.
 */
package via.rider.features.trip_details.usecase.zoom_handling

import hinwech.neumunster.R
import via.rider.activities.RiderActivity
import via.rider.features.common.viewmodel.ViewState
import via.rider.features.feedback.usecase.FeedbackEligibilityUseCase
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.trip_details.model.TripRouteUIModel
import via.rider.features.zoom_button.model.VisibleZoomButtonUIModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.features.zoom_button.model.type.InRideZoomType
import via.rider.features.zoom_button.model.type.MultiLegZoomType
import via.rider.infra.logging.ViaLogger
import via.rider.util.ViaPermission
import via.rider.util.showConfirmDialog

class TripZoomHandler(
    private val zoomOnFirstStopAndLocation: ZoomOnFirstStopAndLocation,
    private val zoomOnRoute: ZoomOnRoute,
    private val zoomOnVan: ZoomOnVan,
    private val zoomOnVanAndDropoff: ZoomOnVanAndDropoff,
    private val shouldShowEndTripButtonUseCase: FeedbackEligibilityUseCase
) :
    (
        RiderActivity,
        VisibleZoomButtonUIModel<*>,
        ViewState<TripRouteUIModel>,
        MapElementsModelsContainer?,
    ) -> ZoomState?,
    (
        VisibleZoomButtonUIModel<*>,
        ViewState<TripRouteUIModel>,
        MapElementsModelsContainer?,
    ) -> ZoomState? {
    private val logger = ViaLogger.getLogger(TripZoomHandler::class.java)

    /**
     * Maps the button type to a delegate, and the feedback check redirects the in-ride types to
     * multi-leg zooms. For example, VAN_LOCATION zooms on the first stop and location when
     * canShowFeedback is true, and on the van alone when it is false. Types other than the four
     * listed give null. A delegate that finds nothing to frame also gives null.
     */
    private fun resolveZoom(
        zoomButtonUIModel: VisibleZoomButtonUIModel<*>,
        tripRoute: TripRouteUIModel,
        map: MapElementsModelsContainer
    ): ZoomState? {
        val type = zoomButtonUIModel.zoomType
        // Evaluated once per call, before the type is checked, so canShowFeedback runs even for
        // the multi-leg types that ignore its result.
        val shouldShowEndTripButton = shouldShowEndTripButtonUseCase.canShowFeedback(tripRoute)
        return when {
            type == MultiLegZoomType.ROUTE -> {
                logger.debug("Zooming on route")
                zoomOnRoute.invoke(tripRoute, map)
            }

            type == MultiLegZoomType.LOCATION -> {
                logger.debug("Zooming on First Stop and Location")
                zoomOnFirstStopAndLocation.invoke(tripRoute, map)
            }

            type == InRideZoomType.VAN_LOCATION && shouldShowEndTripButton -> {
                logger.debug("Zooming on First Stop and Location")
                zoomOnFirstStopAndLocation.invoke(tripRoute, map)
            }

            type == InRideZoomType.VAN_LOCATION && !shouldShowEndTripButton -> {
                logger.debug("Zooming on van")
                zoomOnVan.invoke(map)
            }

            type == InRideZoomType.VAN_AND_DROPOFF && shouldShowEndTripButton -> {
                logger.debug("Zooming on route")
                zoomOnRoute.invoke(tripRoute, map)
            }

            type == InRideZoomType.VAN_AND_DROPOFF && !shouldShowEndTripButton -> {
                logger.debug("Zooming on van and dropoff")
                zoomOnVanAndDropoff.invoke(map)
            }

            else -> null
        }
    }

    override fun invoke(
        activity: RiderActivity,
        currentZoomButtonUIModel: VisibleZoomButtonUIModel<*>,
        tripRouteState: ViewState<TripRouteUIModel>,
        mapElements: MapElementsModelsContainer?
    ): ZoomState? {
        // Any non-Success state returns null before a permission request is made.
        if (tripRouteState !is ViewState.Success<TripRouteUIModel>) return null
        // Stays null on the not-granted path, where only a confirm dialog with the location prompt
        // is shown. The returned value is whatever onPermissionGranted assigned before
        // requestPermissions returned.
        var self: ZoomState? = null
        // The zoom is only resolved once location permission is granted; otherwise the user is prompted.
        activity.permissionManager.requestPermissions(
            arrayOf(ViaPermission.Location),
            onPermissionNotGranted = {
                activity.getString(R.string.permission_location_prompt).let { prompt ->
                    activity.showConfirmDialog(prompt)
                }
            },
            onPermissionGranted = {
                self =
                    this.resolveZoom(
                        currentZoomButtonUIModel,
                        tripRouteState.data,
                        mapElements ?: MapElementsModelsContainer()
                    )
            }
        )
        return self
    }

    /**
     * Variant without an activity, so it makes no permission request and has no empty-container
     * fallback. A missing map container yields null rather than a zoom resolved against no
     * elements.
     */
    override fun invoke(
        zoomButtonUIModel: VisibleZoomButtonUIModel<*>,
        tripRouteState: ViewState<TripRouteUIModel>,
        mapElements: MapElementsModelsContainer?
    ): ZoomState? {
        return if (tripRouteState is ViewState.Success<TripRouteUIModel> && mapElements != null) {
            this.resolveZoom(zoomButtonUIModel, tripRouteState.data, mapElements)
        } else {
            null
        }
    }
}
