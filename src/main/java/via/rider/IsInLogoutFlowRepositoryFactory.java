package via.rider;

import android.content.Context;

import dagger.internal.i;

import via.rider.repository.IsInLogoutFlowRepository;

public final class IsInLogoutFlowRepositoryFactory implements dagger.internal.e<IsInLogoutFlowRepository> {
  /**
   * Built from a Context alone, the same shape as LoginEmailRepositoryFactory.
   */
  public static IsInLogoutFlowRepository provideIsInLogoutFlowRepository(AppModule instance, Context context) {
    return i.d(instance.provideIsInLogoutFlowRepository(context));
  }
}
