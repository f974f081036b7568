package via.rider.activities;

/**
 * Single entry point for injecting a MapActivity's members.
 */
public interface MapActivityInjector2 {
    void injectMapActivity(MapActivity activity);
}
