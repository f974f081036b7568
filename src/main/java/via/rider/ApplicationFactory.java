/*
 * Supplies the ViaRiderApplication binding by passing the graph's Application to
 * AppModule.provideViaRiderApplication and rejecting a null result.
 */
package via.rider;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationFactory implements Factory<ViaRiderApplication> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public ApplicationFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ViaRiderApplication get() {
    return provideApplication(module, applicationProvider.get());
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException when the module returns null, so a null
   * binding fails at injection time rather than later.
   */
  public static ViaRiderApplication provideApplication(AppModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.provideViaRiderApplication(application));
  }
}
