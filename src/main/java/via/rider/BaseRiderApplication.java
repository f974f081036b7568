package via.rider;

import androidx.annotation.CallSuper;
import androidx.multidex.MultiDexApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import io.sentry.android.core.performance.AppStartMetrics;

/** Base class for the application with the component creation and injection callbacks. */
abstract class BaseRiderApplication extends MultiDexApplication implements GeneratedComponentManager<Object> {

  /**
   * Ensures members are injected at most once, even if injectApplication() is called again.
   */
  private boolean injected = false;

  // We cannot create the application component in the constructor of Application,
  // so we reference it through a supplier
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // Built on the first generatedComponent() call, with this application supplying the
      // application context module.
      return RiderAppComponent
          .builder()
          .applicationContextModule(new ApplicationContextModule(BaseRiderApplication.this))
          .build();
    }
  });

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  @CallSuper
  @Override
  public void onCreate() {
    AppStartMetrics.onApplicationCreate(this);
    // Runs before super.onCreate(), so injected fields are set before any subclass code after it
    // uses them.
    injectApplication();
    super.onCreate();
    AppStartMetrics.onApplicationPostCreate(this);
  }

  protected void injectApplication() {
    if (!injected) {
      // The flag is set before injecting, so a second call never injects again, even if the first
      // injection threw.
      injected = true;
      // unsafeCast is safe here: the component is known to inject a ViaRiderApplication
      ((ApplicationInjector) generatedComponent())
        .injectApplication(UnsafeCasts.unsafeCast(this));
    }
  }
}
