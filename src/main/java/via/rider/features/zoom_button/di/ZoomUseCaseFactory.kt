/*
 * Builds the map-camera calculators behind the zoom button and wires them into one
 * ZoomCameraUpdateUseCase. Each of the five single-argument create methods wraps a
 * MarkerSizeCalculator in one calculator type, and createZoomButtonUseCase takes those five plus
 * four other use cases and hands each one to the matching named constructor parameter. The factory
 * keeps no state, so every call returns a new object, and whether the calculators share one
 * MarkerSizeCalculator is up to the caller. The calculators have to be built before
 * createZoomButtonUseCase is called, because it receives them as arguments.
 */
package via.rider.features.zoom_button.di

import via.rider.features.common.use_case.GenericPointsCameraUpdateUseCase
import via.rider.features.home_search_screen.usecase.ZoomStateToCameraUpdate
import via.rider.features.poi.zoom.PoiZoomUseCase
import via.rider.features.proposal.usecase.ProposalCameraUseCase
import via.rider.features.proposal.usecase.ProposalsZoomOnOriginAndDestinationUseCase
import via.rider.features.trip_details.usecase.zoom_padding.ContainerZoomCalculator
import via.rider.features.trip_details.usecase.zoom_padding.ModelBoundsZoomCalculator
import via.rider.features.trip_details.usecase.zoom_padding.PointsZoomCalculator
import via.rider.features.trip_details.usecase.zoom_padding.TripDetailsVanLocationCameraUpdate
import via.rider.features.zoom_button.MarkerSizeCalculator
import via.rider.features.zoom_button.usecase.ZoomCameraUpdateUseCase

class ZoomUseCaseFactory {
    /**
     * Kotlin mangles the JVM name of internal members; this annotation keeps the plain name
     * createZoomButtonUseCase for Java callers.
     */
    @JvmName("createZoomButtonUseCase")
    internal fun createZoomButtonUseCase(
        getTripDetailsFirstStopAndLocationCameraUpdateUseCase: ModelBoundsZoomCalculator,
        getTripDetailsWholeRouteCameraUpdateUseCase: ContainerZoomCalculator,
        getTripDetailsVanLocationCameraUpdateUseCase: TripDetailsVanLocationCameraUpdate,
        getTripDetailsVanAndDropoffCameraUpdateUseCase: PointsZoomCalculator,
        getZoomOnPointCameraUpdateUseCase: ZoomStateToCameraUpdate,
        getZoomOnCirclePOIPointsCameraUpdateUseCase: PoiZoomUseCase,
        getProposalsZoomOnOriginAndDestinationUseCase: ProposalsZoomOnOriginAndDestinationUseCase,
        proposalPickupZoomUseCase: ProposalCameraUseCase,
        getGenericPointsCameraUpdateUseCase: GenericPointsCameraUpdateUseCase
    ): ZoomCameraUpdateUseCase = ZoomCameraUpdateUseCase(
        getTripDetailsFirstStopAndLocationCameraUpdate = getTripDetailsFirstStopAndLocationCameraUpdateUseCase,
        getTripDetailsWholeRouteCameraUpdate = getTripDetailsWholeRouteCameraUpdateUseCase,
        getTripDetailsVanLocationCameraUpdate = getTripDetailsVanLocationCameraUpdateUseCase,
        getTripDetailsVanAndDropoffCameraUpdateUseCase = getTripDetailsVanAndDropoffCameraUpdateUseCase,
        getZoomOnPointCameraUpdateUseCase = getZoomOnPointCameraUpdateUseCase,
        getZoomOnCirclePOIPointsCameraUpdateUseCase = getZoomOnCirclePOIPointsCameraUpdateUseCase,
        getProposalsZoomOnOriginAndDestinationUseCase = getProposalsZoomOnOriginAndDestinationUseCase,
        proposalPickupZoomUseCase = proposalPickupZoomUseCase,
        getGenericPointsCameraUpdateUseCase = getGenericPointsCameraUpdateUseCase
    )

    /**
     * The PointsZoomCalculator built here is what createZoomButtonUseCase expects as
     * getTripDetailsVanAndDropoffCameraUpdateUseCase.
     */
    fun createTripDetailsVanAndDropoffCameraUpdateUseCase(mapElementsSizeAdapter: MarkerSizeCalculator) = PointsZoomCalculator(mapElementsSizeAdapter)

    /**
     * Its result fills the van-location slot of createZoomButtonUseCase.
     */
    fun createTripDetailsVanLocationCameraUpdateUseCase(mapElementsSizeAdapter: MarkerSizeCalculator) = TripDetailsVanLocationCameraUpdate(mapElementsSizeAdapter)

    /**
     * Its ZoomStateToCameraUpdate result is passed as getZoomOnPointCameraUpdateUseCase.
     */
    fun createZoomOnPointCameraUpdateUseCase(mapElementsSizeAdapter: MarkerSizeCalculator) = ZoomStateToCameraUpdate(mapElementsSizeAdapter)

    /**
     * Its ModelBoundsZoomCalculator result fills the first-stop-and-location slot.
     */
    fun createTripDetailsFirstStopAndLocationCameraUpdateUseCase(mapElementsSizeAdapter: MarkerSizeCalculator) =
        ModelBoundsZoomCalculator(mapElementsSizeAdapter)

    /**
     * Its ContainerZoomCalculator result fills the whole-route slot.
     */
    fun createTripDetailsWholeRouteCameraUpdateUseCase(mapElementsSizeAdapter: MarkerSizeCalculator) = ContainerZoomCalculator(mapElementsSizeAdapter)
}
