/*
 * Holds a reassignable static string naming the PrescheduleViewModel class path.
 */
package via.rider.viewmodel;

public final class PrescheduleViewModelRef {
    public static String viewModelName = "via.rider.viewmodel.PrescheduleViewModel";
}
