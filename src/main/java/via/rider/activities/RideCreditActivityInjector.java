/*
 * Declares a single method that injects dependencies into a RideCreditActivity.
 */
package via.rider.activities;

public interface RideCreditActivityInjector {
  void inject(RideCreditActivity activity);
}
