/*
 * Supplies a CancelButtonLabelProvider. It resolves a Context and a CancelButtonMapper from their
 * providers and passes both to AppModule.provideCancellationUseCase.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import via.rider.features.cancellation.mapper.CancelButtonMapper;
import via.rider.features.cancellation.usecase.CancelButtonLabelProvider;

public final class CancellationUseCaseFactory implements Factory<CancelButtonLabelProvider> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CancelButtonMapper> cancelButtonMapperProvider;

  public CancellationUseCaseFactory(AppModule module, Provider<Context> contextProvider,
      Provider<CancelButtonMapper> cancelButtonMapperProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cancelButtonMapperProvider = cancelButtonMapperProvider;
  }

  @Override
  public CancelButtonLabelProvider get() {
    // Both providers are resolved on every get(), left to right in argument order, before the
    // module method runs.
    return provideCancellationUseCase(module, contextProvider.get(), cancelButtonMapperProvider.get());
  }

  /**
   * Wraps the module call in checkNotNullFromProvides, which throws when the module returns null,
   * so no consumer is handed a null label provider.
   */
  public static CancelButtonLabelProvider provideCancellationUseCase(AppModule instance,
      Context context, CancelButtonMapper cancelButtonMapper) {
    return Preconditions.checkNotNullFromProvides(instance.provideCancellationUseCase(context, cancelButtonMapper));
  }
}
