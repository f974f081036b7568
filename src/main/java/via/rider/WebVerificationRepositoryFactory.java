/*
 * Supplies a WebVerificationRepository by passing the graph's Context to
 * AppModule.provideWebVerificationRepository and throwing if the result is null.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import via.rider.features.web_verification.repository.WebVerificationRepository;

public final class WebVerificationRepositoryFactory implements Factory<WebVerificationRepository> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public WebVerificationRepositoryFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WebVerificationRepository get() {
    // The Context is resolved from its provider on each call before delegating to the static
    // method.
    return provideWebVerificationRepository(module, contextProvider.get());
  }

  /**
   * Static form usable with an explicit module and Context.
   */
  public static WebVerificationRepository provideWebVerificationRepository(AppModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideWebVerificationRepository(context));
  }
}
