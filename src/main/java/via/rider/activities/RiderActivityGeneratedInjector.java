/*
 * Declares one method, injectRiderActivity, that takes a RiderActivity.
 */
package via.rider.activities;

public interface RiderActivityGeneratedInjector {
    void injectRiderActivity(RiderActivity activity);
}
