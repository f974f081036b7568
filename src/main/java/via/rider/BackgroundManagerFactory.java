/*
 * Supplies an AppForegroundMonitor from AppModule.provideBackgroundManager, which takes no
 * dependencies; each get() call delegates straight to the static method.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.background.manager.AppForegroundMonitor;

public final class BackgroundManagerFactory implements Factory<AppForegroundMonitor> {
  private final AppModule module;

  public BackgroundManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppForegroundMonitor get() {
    return provideBackgroundManager(module);
  }

  /**
   * Throws instead of returning null if the module method yields null.
   */
  public static AppForegroundMonitor provideBackgroundManager(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBackgroundManager());
  }
}
