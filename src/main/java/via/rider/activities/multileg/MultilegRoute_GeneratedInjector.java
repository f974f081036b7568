/*
 * Declares a single method that takes the MultilegRouteActivity to be injected.
 */
package via.rider.activities.multileg;

public interface MultilegRoute_GeneratedInjector {
    void injectMultilegRouteActivity(MultilegRouteActivity activity);
}
