/*
 * Holds a reassignable static string naming the InfoViewsViewModel class path.
 */
package via.rider.viewmodel;

public final class InfoViewsViewModelRef {
    public static String viewModelName = "via.rider.viewmodel.InfoViewsViewModel";
}
