package via.rider;

import dagger.internal.i;

import via.rider.features.navigation_drawer.NavDrawerManager;

public final class NavDrawerManagerFactory implements dagger.internal.e<NavDrawerManager> {
  /**
   * Takes no dependencies; the NavDrawerManager comes straight from AppModule.
   */
  public static NavDrawerManager provideNavDrawerManager(AppModule instance) {
    return i.d(instance.provideNavDrawerManager());
  }
}
