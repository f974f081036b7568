/*
 * Exposes a static switch whose isEnabled check returns true on every call.
 */
package via.rider.viewmodel;

public final class AlwaysTrueFlagAlpha {
    public static boolean isEnabled() { return true; }
}
