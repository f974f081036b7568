/*
 * Declares nothing of its own; it carries the single injection method of
 * MultilegRoute_GeneratedInjector.
 */
package via.rider.activities.multileg;

public interface MultilegRouteComponent extends MultilegRoute_GeneratedInjector {
}
