/*
 * Holds a reassignable static string naming the LegacyMapViewModel class path.
 */
package via.rider.viewmodel;

public final class LegacyMapViewModelRef {
    public static String viewModelName = "via.rider.viewmodel.LegacyMapViewModel";
}
