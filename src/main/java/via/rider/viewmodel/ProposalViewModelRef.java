/*
 * Holds a reassignable static string naming the ProposalViewModel class path.
 */
package via.rider.viewmodel;

public final class ProposalViewModelRef {
    public static String viewModelName = "via.rider.viewmodel.ProposalViewModel";
}
