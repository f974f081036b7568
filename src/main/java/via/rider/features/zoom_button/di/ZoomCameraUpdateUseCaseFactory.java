/*
 * Builds a ZoomCameraUpdateUseCase for Dagger by handing nine collaborators to the held
 * ZoomUseCaseFactory's createZoomButtonUseCase. The collaborators come from Providers, and get()
 * resolves each of them again on every call. The ZoomUseCaseFactory is stored as a plain reference
 * rather than a Provider, so the same object builds every result. The static
 * createZoomButtonUseCase does the building, and get() simply delegates to it. Whether two get()
 * calls share collaborator instances depends only on how each Provider is scoped.
 */
package via.rider.features.zoom_button.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.common.use_case.GenericPointsCameraUpdateUseCase;
import via.rider.features.home_search_screen.usecase.ZoomStateToCameraUpdate;
import via.rider.features.poi.zoom.PoiZoomUseCase;
import via.rider.features.proposal.usecase.ProposalCameraUseCase;
import via.rider.features.proposal.usecase.ProposalsZoomOnOriginAndDestinationUseCase;
import via.rider.features.trip_details.usecase.zoom_padding.ContainerZoomCalculator;
import via.rider.features.trip_details.usecase.zoom_padding.ModelBoundsZoomCalculator;
import via.rider.features.trip_details.usecase.zoom_padding.PointsZoomCalculator;
import via.rider.features.trip_details.usecase.zoom_padding.TripDetailsVanLocationCameraUpdate;
import via.rider.features.zoom_button.usecase.ZoomCameraUpdateUseCase;

public final class ZoomCameraUpdateUseCaseFactory implements Factory<ZoomCameraUpdateUseCase> {
  /**
   * The object that performs construction; because it is held directly, every get() goes through
   * this one instance.
   */
  private final ZoomUseCaseFactory instance;
  /**
   * Each Provider field below is asked once per get() call, in the order of the constructor's
   * parameters.
   */
  private final Provider<ModelBoundsZoomCalculator> modelBoundsZoomCalculatorProvider;
  private final Provider<ContainerZoomCalculator> containerZoomCalculatorProvider;
  private final Provider<TripDetailsVanLocationCameraUpdate> tripDetailsVanLocationCameraUpdateUseCaseProvider;
  private final Provider<PointsZoomCalculator> pointsZoomCalculatorProvider;
  /**
   * Supplies a ZoomStateToCameraUpdate despite its field name; it is passed as the
   * zoomSearchUseCase argument.
   */
  private final Provider<ZoomStateToCameraUpdate> zoomSearchUseCaseProvider;
  private final Provider<PoiZoomUseCase> poiZoomUseCaseProvider;
  private final Provider<ProposalsZoomOnOriginAndDestinationUseCase> proposalsZoomOnOriginAndDestinationUseCaseProvider;
  private final Provider<ProposalCameraUseCase> proposalCameraUseCaseProvider;
  private final Provider<GenericPointsCameraUpdateUseCase> genericPointsCameraUpdateUseCaseProvider;

  /**
   * Only stores references and does no null checks, so a null Provider fails only when get()
   * dereferences it.
   */
  public ZoomCameraUpdateUseCaseFactory(ZoomUseCaseFactory instance, Provider<ModelBoundsZoomCalculator> modelBoundsZoomCalculatorProvider, Provider<ContainerZoomCalculator> containerZoomCalculatorProvider, Provider<TripDetailsVanLocationCameraUpdate> tripDetailsVanLocationCameraUpdateUseCaseProvider, Provider<PointsZoomCalculator> pointsZoomCalculatorProvider, Provider<ZoomStateToCameraUpdate> zoomSearchUseCaseProvider, Provider<PoiZoomUseCase> poiZoomUseCaseProvider, Provider<ProposalsZoomOnOriginAndDestinationUseCase> proposalsZoomOnOriginAndDestinationUseCaseProvider, Provider<ProposalCameraUseCase> proposalCameraUseCaseProvider, Provider<GenericPointsCameraUpdateUseCase> genericPointsCameraUpdateUseCaseProvider) {
    this.instance = instance;
    this.modelBoundsZoomCalculatorProvider = modelBoundsZoomCalculatorProvider;
    this.containerZoomCalculatorProvider = containerZoomCalculatorProvider;
    this.tripDetailsVanLocationCameraUpdateUseCaseProvider = tripDetailsVanLocationCameraUpdateUseCaseProvider;
    this.pointsZoomCalculatorProvider = pointsZoomCalculatorProvider;
    this.zoomSearchUseCaseProvider = zoomSearchUseCaseProvider;
    this.poiZoomUseCaseProvider = poiZoomUseCaseProvider;
    this.proposalsZoomOnOriginAndDestinationUseCaseProvider = proposalsZoomOnOriginAndDestinationUseCaseProvider;
    this.proposalCameraUseCaseProvider = proposalCameraUseCaseProvider;
    this.genericPointsCameraUpdateUseCaseProvider = genericPointsCameraUpdateUseCaseProvider;
  }

  @Override
  public ZoomCameraUpdateUseCase get() {
    // Resolves all nine providers eagerly before delegating, so a failing provider aborts the
    // build before createZoomButtonUseCase runs.
    return createZoomButtonUseCase(instance, modelBoundsZoomCalculatorProvider.get(), containerZoomCalculatorProvider.get(), tripDetailsVanLocationCameraUpdateUseCaseProvider.get(), pointsZoomCalculatorProvider.get(), zoomSearchUseCaseProvider.get(), poiZoomUseCaseProvider.get(), proposalsZoomOnOriginAndDestinationUseCaseProvider.get(), proposalCameraUseCaseProvider.get(), genericPointsCameraUpdateUseCaseProvider.get());
  }

  /**
   * Static so that generated component code can build the use case without a factory object,
   * passing already-resolved dependencies.
   */
  public static ZoomCameraUpdateUseCase createZoomButtonUseCase(ZoomUseCaseFactory instance,
      ModelBoundsZoomCalculator modelBoundsZoomCalculator,
      ContainerZoomCalculator containerZoomCalculator,
      TripDetailsVanLocationCameraUpdate tripDetailsVanLocationCameraUpdateUseCase,
      PointsZoomCalculator pointsZoomCalculator, ZoomStateToCameraUpdate zoomSearchUseCase,
      PoiZoomUseCase poiZoomUseCase,
      ProposalsZoomOnOriginAndDestinationUseCase proposalsZoomOnOriginAndDestinationUseCase,
      ProposalCameraUseCase proposalCameraUseCase,
      GenericPointsCameraUpdateUseCase genericPointsCameraUpdateUseCase) {
    // checkNotNullFromProvides throws a NullPointerException if createZoomButtonUseCase returns
    // null, so callers never receive a null use case.
    return Preconditions.checkNotNullFromProvides(instance.createZoomButtonUseCase(modelBoundsZoomCalculator, containerZoomCalculator, tripDetailsVanLocationCameraUpdateUseCase, pointsZoomCalculator, zoomSearchUseCase, poiZoomUseCase, proposalsZoomOnOriginAndDestinationUseCase, proposalCameraUseCase, genericPointsCameraUpdateUseCase));
  }
}
