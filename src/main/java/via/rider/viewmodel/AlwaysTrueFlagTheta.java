/*
 * Provides a static isEnabled check that returns true on every call.
 */
package via.rider.viewmodel;

public final class AlwaysTrueFlagTheta {
    public static boolean isEnabled() { return true; }
}
