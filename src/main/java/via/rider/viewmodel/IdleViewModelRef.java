/*
 * Holds a public, reassignable static string naming the IdleViewModel class path.
 */
package via.rider.viewmodel;

public final class IdleViewModelRef {
    public static String viewModelName = "via.rider.viewmodel.IdleViewModel";
}
