/*
 * Stores a non-final static string with TripGlobalViewModel's fully qualified name.
 */
package via.rider.viewmodel;

public final class TripGlobalViewModelTag {
    public static String viewModelName = "via.rider.viewmodel.TripGlobalViewModel";
}
