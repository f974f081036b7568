/*
 * Sealed request naming a proposal for the banner to either scroll to or auto-open.
 */
package via.rider.features.upcomingrides.view_model

sealed class RideBannerAction {
    abstract val proposalId: String

    data class ScrollToItem(override val proposalId: String) : RideBannerAction()
    data class AutoOpenItem(override val proposalId: String) : RideBannerAction()
}
