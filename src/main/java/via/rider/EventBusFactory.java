/*
 * Supplies a BusProvider by passing the graph's Context to AppModule.provideBusProvider and
 * throwing if that returns null.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import via.rider.eventbus.BusProvider;

public final class EventBusFactory implements Factory<BusProvider> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public EventBusFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BusProvider get() {
    // Resolves the Context on every call. This class holds no state, so whether the same bus comes
    // back is up to the module and the graph.
    return provideEventBus(module, contextProvider.get());
  }

  public static BusProvider provideEventBus(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideBusProvider(context));
  }
}
