/*
 * Supplies the IsInLogoutFlowRepository by passing a Context from its provider to
 * AppModule.provideIsInLogoutFlowRepository. Each get() resolves the Context and calls the module
 * anew, and a null result throws NullPointerException.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.IsInLogoutFlowRepository;

public final class IsInLogoutFlowRepositoryFactory implements dagger.internal.Factory<IsInLogoutFlowRepository> {
  private final AppModule instance;
  /**
   * Asks for a general Context, not Application, so whichever Context binding the graph holds is
   * the one received.
   */
  private final Provider<Context> contextProvider;

  public IsInLogoutFlowRepositoryFactory(AppModule instance, Provider<Context> contextProvider) {
    this.instance = instance;
    this.contextProvider = contextProvider;
  }

  @Override
  public IsInLogoutFlowRepository get() {
    return provideIsInLogoutFlowRepository(instance, contextProvider.get());
  }

  public static IsInLogoutFlowRepository provideIsInLogoutFlowRepository(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideIsInLogoutFlowRepository(context));
  }
}
