package via.rider.features.history.details

import javax.inject.Inject
import via.rider.frontend.entity.support.SupportAction

/** Decides which support options a history ride offers. */
interface HistorySupportActionsProcessorHolder {
    fun process(actions: List<SupportAction>?, supportEmail: String?): HistorySupportActions
}

/**
 * "Let us know" is offered when the server lists support actions or a support email is set.
 */
class SupportActionsProcessor @Inject constructor() : HistorySupportActionsProcessorHolder {
    override fun process(actions: List<SupportAction>?, supportEmail: String?): HistorySupportActions {
        val available = actions.orEmpty()
        return HistorySupportActions(available.isNotEmpty() || !supportEmail.isNullOrEmpty(), available)
    }
}
