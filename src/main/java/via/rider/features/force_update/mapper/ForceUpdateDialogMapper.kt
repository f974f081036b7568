/*
 * Builds the update dialog's texts and callbacks from a force-update state, or returns null when
 * no update is needed. toDialogModel chooses the wording by whether the state is required, links
 * the update click to analytics and the later click to the recommended-update use case, and logs a
 * shown event for each model it builds.
 */
package via.rider.features.force_update.mapper

import android.content.Context
import hinwech.neumunster.R
import via.analytics.tracker.base.AnalyticsTracker
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.force_update.analytics.ForceUpdateClickEvent
import via.rider.features.force_update.analytics.ForceUpdateShownEvent
import via.rider.features.force_update.model.ForceUpdateDialogModel
import via.rider.features.force_update.model.ForceUpdateNotRequired
import via.rider.features.force_update.model.ForceUpdateState
import via.rider.features.force_update.model.RecommendedForceUpdate
import via.rider.features.force_update.model.RequiredForceUpdate
import via.rider.features.force_update.use_case.RecommendedForceUpdateLaterUseCase

class ForceUpdateDialogMapper(private val context: Context,
                              private val appName: String,
                              private val recommendedForceUpdateLaterUseCase: RecommendedForceUpdateLaterUseCase,
                              private val tracker: AnalyticsTracker,
                              private val getUserIdUseCase: GetUserIdUseCase) {

    private fun trackDialogClick(userId: String?, isRequired: Boolean) {
        tracker.track(ForceUpdateClickEvent(userId, isRequired))
    }

    /**
     * Only a RecommendedForceUpdate is passed on. For any other state the click does nothing.
     */
    private fun recordLaterClick(forceUpdateState: ForceUpdateState) {
        (forceUpdateState as? RecommendedForceUpdate)?.let { state ->
            recommendedForceUpdateLaterUseCase(state)
        }
    }

    /**
     * Returns null only for ForceUpdateNotRequired. Any other state that is not
     * RequiredForceUpdate counts as recommended and gets the skippable dialog.
     */
    fun toDialogModel(forceUpdateState: ForceUpdateState): ForceUpdateDialogModel? {
        if (forceUpdateState is ForceUpdateNotRequired) return null

        val isRequired = forceUpdateState is RequiredForceUpdate
        // Read once and captured by the click lambda and the shown event, so a later change of
        // user does not reach this model.
        val userId = getUserIdUseCase()

        val title = if (isRequired) {
            context.getString(R.string.forceUpdateRequiredUpdateDialogTitle)
        } else {
            // Only the recommended title and the required body take appName as a format argument.
            context.getString(R.string.forceUpdateRecommendedUpdateDialogTitle, appName)
        }

        val message = if (isRequired) {
            context.getString(R.string.forceUpdateRequiredUpdateDialogBody, appName)
        } else {
            context.getString(R.string.forceUpdateRecommendedUpdateDialogBody)
        }

        return ForceUpdateDialogModel(
            title = title,
            message = message,
            isSkipEnabled = !isRequired,
            onUpdateClick = { trackDialogClick(userId, isRequired) },
            onLaterClick = { recordLaterClick(forceUpdateState) },
        ).also {
            // Sent after the model is built and carries the final texts. Each call logs another
            // shown event.
            tracker.track(ForceUpdateShownEvent(userId, isRequired, title, message))
        }
    }
}
