/*
 * Reports the multileg feature as on; isEnabled always returns true.
 */
package via.rider.activities.multileg;

public final class MultilegFeatureFlags {

    public static boolean isEnabled() {
        return true;
    }
}
