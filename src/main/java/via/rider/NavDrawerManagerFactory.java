/*
 * Supplies the NavDrawerManager from AppModule.provideNavDrawerManager with no inputs. Every get()
 * calls the module again, and a null return throws NullPointerException.
 */
package via.rider;

import dagger.internal.Preconditions;

import via.rider.features.navigation_drawer.NavDrawerManager;

public final class NavDrawerManagerFactory implements dagger.internal.Factory<NavDrawerManager> {
  private final AppModule instance;

  public NavDrawerManagerFactory(AppModule instance) {
    this.instance = instance;
  }

  @Override
  public NavDrawerManager get() {
    return provideNavDrawerManager(instance);
  }

  public static NavDrawerManager provideNavDrawerManager(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideNavDrawerManager());
  }
}
