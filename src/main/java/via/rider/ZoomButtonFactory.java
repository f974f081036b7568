package via.rider;

import android.content.Context;

import dagger.internal.i;

import via.rider.features.zoom_button.MarkerSizeCalculator;

public final class ZoomButtonFactory implements dagger.internal.e<MarkerSizeCalculator> {
  /**
   * Despite the zoom button name, this returns a MarkerSizeCalculator via
   * provideZoomButtonController.
   */
  public static MarkerSizeCalculator provideZoomButton(AppModule instance, Context context) {
    return i.d(instance.provideZoomButtonController(context));
  }
}
