/*
 * Supplies a MarkerSizeCalculator by passing a Context, resolved on each get(), to
 * AppModule.provideZoomButtonController. A null return throws NullPointerException.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.zoom_button.MarkerSizeCalculator;

public final class ZoomButtonFactory implements dagger.internal.Factory<MarkerSizeCalculator> {
  private final AppModule instance;
  private final Provider<Context> contextProvider;

  public ZoomButtonFactory(AppModule instance, Provider<Context> contextProvider) {
    this.instance = instance;
    this.contextProvider = contextProvider;
  }

  @Override
  public MarkerSizeCalculator get() {
    return provideZoomButton(instance, contextProvider.get());
  }

  /**
   * The class, static method and module method all speak of a zoom button, yet the bound type is
   * MarkerSizeCalculator; go by the type when tracing consumers.
   */
  public static MarkerSizeCalculator provideZoomButton(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideZoomButtonController(context));
  }
}
