/*
 * Supplies DesignSystemColors by passing the graph's Context to
 * AppModule.provideDesignSystemContext and rejecting a null result.
 */
package via.rider;

import android.content.Context;

import com.pelvevan.design_system.DesignSystemColors;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DesignSystemFactory implements Factory<DesignSystemColors> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public DesignSystemFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DesignSystemColors get() {
    // The Context is resolved again on each get(), and no colors object is kept here.
    return provideDesignSystem(module, contextProvider.get());
  }

  /**
   * Static form of the same lookup, callable with an explicit module and Context.
   */
  public static DesignSystemColors provideDesignSystem(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideDesignSystemContext(context));
  }
}
