/*
 * Holds a reassignable static string naming the TripGlobalViewModel class path.
 */
package via.rider.viewmodel;

public final class TripGlobalViewModelRef {
    public static String viewModelName = "via.rider.viewmodel.TripGlobalViewModel";
}
