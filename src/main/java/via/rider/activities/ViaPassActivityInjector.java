/*
 * Declares the single method that injects the fields of a ViaPassActivity.
 */
package via.rider.activities;

public interface ViaPassActivityInjector {
    void injectViaPassActivity(ViaPassActivity activity);
}
