package via.rider.fragments;

/** The fragment component's injector for the side menu. */
public interface FragmentInjector {
    void injectNavigationDrawerFragment(NavigationDrawerFragment fragment);
}
