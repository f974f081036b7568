/*
 * Declares the single method a component uses to inject a MapActivity.
 */
package via.rider.activities;

public interface MapActivity_GeneratedInjector {
    void injectMapActivity(MapActivity activity);
}
