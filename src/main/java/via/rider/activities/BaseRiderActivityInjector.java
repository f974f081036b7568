/*
 * Declares a single method that injects members into a given RiderActivity.
 */
package via.rider.activities;

public interface BaseRiderActivityInjector {
  void injectMembers(RiderActivity activity);
}
