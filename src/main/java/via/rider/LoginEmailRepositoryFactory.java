/*
 * Supplies the LoginEmailRepository from AppModule.provideLoginEmailRepository, given a Context
 * resolved in each get(). No result is kept between calls, and a null result throws
 * NullPointerException.
 */
package via.rider;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.repository.LoginEmailRepository;

public final class LoginEmailRepositoryFactory implements dagger.internal.Factory<LoginEmailRepository> {
  private final AppModule instance;
  private final Provider<Context> contextProvider;

  public LoginEmailRepositoryFactory(AppModule instance, Provider<Context> contextProvider) {
    this.instance = instance;
    this.contextProvider = contextProvider;
  }

  @Override
  public LoginEmailRepository get() {
    return provideLoginEmailRepository(instance, contextProvider.get());
  }

  public static LoginEmailRepository provideLoginEmailRepository(AppModule instance, Context context) {
    // Same shape as IsInLogoutFlowRepositoryFactory: one Context goes in and one repository comes
    // out.
    return Preconditions.checkNotNullFromProvides(instance.provideLoginEmailRepository(context));
  }
}
