/*
 * Turns a ZoomState into a Google Maps CameraUpdate by checking the state's subtype and handing it
 * to one of the nine injected calculators, one per branch. buildCameraUpdate is the only entry
 * point and keeps no state between calls apart from the logger. For ZoomOnPoints states the branch
 * also depends on the zoom type carried by the visible zoom button model. The caller's container
 * and maxOffset are passed only to the branches that use them, and the method returns null when no
 * branch matches.
 */
package via.rider.features.zoom_button.usecase

import javax.inject.Inject

import com.google.android.gms.maps.CameraUpdate
import via.rider.features.common.use_case.GenericPointsCameraUpdateUseCase
import via.rider.features.home_search_screen.usecase.ZoomStateToCameraUpdate
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.poi.zoom.PoiZoomUseCase
import via.rider.features.proposal.usecase.ProposalCameraUseCase
import via.rider.features.proposal.usecase.ProposalsZoomOnOriginAndDestinationUseCase
import via.rider.features.trip_details.usecase.zoom_padding.ContainerZoomCalculator
import via.rider.features.trip_details.usecase.zoom_padding.ModelBoundsZoomCalculator
import via.rider.features.trip_details.usecase.zoom_padding.PointsZoomCalculator
import via.rider.features.trip_details.usecase.zoom_padding.TripDetailsVanLocationCameraUpdate
import via.rider.features.zoom_button.model.VisibleZoomButtonUIModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.features.zoom_button.model.type.InRideZoomType
import via.rider.features.zoom_button.model.type.MultiLegZoomType
import via.rider.infra.logging.ViaLogger

class ZoomCameraUpdateUseCase @Inject internal constructor(
    private val getTripDetailsFirstStopAndLocationCameraUpdate: ModelBoundsZoomCalculator,
    private val getTripDetailsWholeRouteCameraUpdate: ContainerZoomCalculator,
    private val getTripDetailsVanLocationCameraUpdate: TripDetailsVanLocationCameraUpdate,
    private val getTripDetailsVanAndDropoffCameraUpdateUseCase: PointsZoomCalculator,
    private val getZoomOnPointCameraUpdateUseCase: ZoomStateToCameraUpdate,
    private val getZoomOnCirclePOIPointsCameraUpdateUseCase: PoiZoomUseCase,
    private val getProposalsZoomOnOriginAndDestinationUseCase: ProposalsZoomOnOriginAndDestinationUseCase,
    private val proposalPickupZoomUseCase: ProposalCameraUseCase,
    private val getGenericPointsCameraUpdateUseCase: GenericPointsCameraUpdateUseCase,
) {
    private val logger = ViaLogger.getLogger(ZoomCameraUpdateUseCase::class.java)

    fun buildCameraUpdate(
        zoomState: ZoomState,
        mapElementsModelsContainer: MapElementsModelsContainer?,
        maxOffset: Int
    ): CameraUpdate? {
        // Non-null only when the state is ZoomOnPoints and its button model is a
        // VisibleZoomButtonUIModel; a hidden button or any other state gives null here.
        val currentZoomType =
            ((zoomState as? ZoomState.ZoomOnPoints)?.currentZoomButtonUIModel as? VisibleZoomButtonUIModel<*>)?.currentZoomType
        logger.debug("zoom state: $zoomState; current zoom type: $currentZoomType")

        // The is-checks run top to bottom and the first match wins, so reordering branches changes
        // which calculator handles a state that matches more than one check.
        return when {
            zoomState is ZoomState.SimpleZoomOnPoints -> {
                val points = zoomState.points.map { it.googleStyleLatLng }
                getGenericPointsCameraUpdateUseCase.getCameraUpdate(points)
            }
            zoomState is ZoomState.ZoomOnOriginAndPickup -> {
                // The state's own map elements take precedence; the caller's container is used
                // only when the state carries none.
                val mapElements = zoomState.mapElements ?: mapElementsModelsContainer
                proposalPickupZoomUseCase.buildProposalCameraUpdate(
                    zoomState.origin.googleStyleLatLng,
                    zoomState.pickup.googleStyleLatLng,
                    mapElements
                )
            }
            zoomState is ZoomState.ZoomOnOriginAndDestination -> {
                getProposalsZoomOnOriginAndDestinationUseCase.getCameraUpdate(
                    zoomState.origin.googleStyleLatLng,
                    zoomState.destination.googleStyleLatLng
                )
            }

            zoomState is ZoomState.ZoomOnPoints -> {
                // The zoom type may come from MultiLegZoomType or InRideZoomType; a null type or
                // any value not listed falls through to null.
                when {
                    currentZoomType == MultiLegZoomType.ROUTE -> getTripDetailsWholeRouteCameraUpdate.buildContainerBoundsUpdate(
                        mapElementsModelsContainer,
                        maxOffset,
                    )

                    currentZoomType == MultiLegZoomType.LOCATION -> getTripDetailsFirstStopAndLocationCameraUpdate.buildBoundsUpdate(
                        mapElementsModelsContainer,
                        zoomState.points,
                        maxOffset,
                    )
                    currentZoomType == InRideZoomType.VAN_AND_DROPOFF -> getTripDetailsVanAndDropoffCameraUpdateUseCase.buildSpanUpdate(
                        mapElementsModelsContainer,
                        zoomState.points,
                        maxOffset,
                    )
                    // Unlike the three branches above, this one uses only the points and ignores
                    // the container and maxOffset.
                    currentZoomType == InRideZoomType.VAN_LOCATION -> getTripDetailsVanLocationCameraUpdate.invoke(
                        zoomState.points,
                    )
                    else -> null
                }
            }
            zoomState is ZoomState.ZoomOnPoiGeoCircle -> {
                getZoomOnCirclePOIPointsCameraUpdateUseCase.invoke(
                    zoomState
                )
            }

            // Any ZoomState subtype not matched by the checks above ends in the else branch and
            // yields null.
            zoomState is ZoomState.ZoomOnPoint ->
                getZoomOnPointCameraUpdateUseCase.invoke(zoomState)

            else -> null
        }
    }
}
