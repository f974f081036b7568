package via.rider;

import android.content.Context;

import dagger.internal.i;

import via.rider.repository.LoginEmailRepository;

public final class LoginEmailRepositoryFactory implements dagger.internal.e<LoginEmailRepository> {
  /**
   * Needs only a Context besides the AppModule instance.
   */
  public static LoginEmailRepository provideLoginEmailRepository(AppModule instance, Context context) {
    return i.d(instance.provideLoginEmailRepository(context));
  }
}
