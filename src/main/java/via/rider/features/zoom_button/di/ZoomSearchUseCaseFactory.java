/*
 * Supplies a ZoomStateToCameraUpdate for Dagger. Each get() resolves a MarkerSizeCalculator and
 * passes it to the held ZoomUseCaseFactory's createZoomOnPointCameraUpdateUseCase, and a null
 * result is rejected with a NullPointerException.
 */
package via.rider.features.zoom_button.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.home_search_screen.usecase.ZoomStateToCameraUpdate;
import via.rider.features.zoom_button.MarkerSizeCalculator;

public final class ZoomSearchUseCaseFactory implements Factory<ZoomStateToCameraUpdate> {
  private final ZoomUseCaseFactory instance;
  private final Provider<MarkerSizeCalculator> markerSizeCalculatorProvider;

  public ZoomSearchUseCaseFactory(ZoomUseCaseFactory instance, Provider<MarkerSizeCalculator> markerSizeCalculatorProvider) {
    this.instance = instance;
    this.markerSizeCalculatorProvider = markerSizeCalculatorProvider;
  }

  @Override
  public ZoomStateToCameraUpdate get() {
    return createZoomSearchUseCase(instance, markerSizeCalculatorProvider.get());
  }

  public static ZoomStateToCameraUpdate createZoomSearchUseCase(ZoomUseCaseFactory instance,
      MarkerSizeCalculator markerSizeCalculator) {
    // The builder method called here is createZoomOnPointCameraUpdateUseCase, although this
    // factory's method is named createZoomSearchUseCase.
    return Preconditions.checkNotNullFromProvides(instance.createZoomOnPointCameraUpdateUseCase(markerSizeCalculator));
  }
}
