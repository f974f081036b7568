package via.rider.features.zoom_button.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.features.home_search_screen.usecase.ZoomStateToCameraUpdate;
import via.rider.features.zoom_button.MarkerSizeCalculator;

public final class ZoomSearchUseCaseFactory implements Factory<ZoomStateToCameraUpdate> {
  public static ZoomStateToCameraUpdate createZoomSearchUseCase(ZoomUseCaseFactory instance,
      MarkerSizeCalculator markerSizeCalculator) {
    // Same null guard as the other provider: a null from createZoomOnPointCameraUpdateUseCase
    // fails here during injection.
    return Preconditions.checkNotNullFromProvides(instance.createZoomOnPointCameraUpdateUseCase(markerSizeCalculator));
  }
}
