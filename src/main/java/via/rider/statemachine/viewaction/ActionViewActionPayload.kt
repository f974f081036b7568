package via.rider.statemachine.viewaction

import via.statemachine.utils.ActionCallback

/**
 * An error to show, and the callback told when the rider dismisses it.
 */
data class ActionViewActionPayload(
    val error: Throwable?,
    val callback: ActionCallback<Boolean>,
)
