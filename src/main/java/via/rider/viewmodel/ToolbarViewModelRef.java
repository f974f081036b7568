/*
 * Holds a reassignable static string naming the ToolbarViewModel class path.
 */
package via.rider.viewmodel;

public final class ToolbarViewModelRef {
    public static String viewModelName = "via.rider.viewmodel.ToolbarViewModel";
}
