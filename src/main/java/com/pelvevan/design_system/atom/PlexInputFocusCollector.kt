package com.pelvevan.design_system.atom

import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import kotlinx.coroutines.flow.FlowCollector

/**
 * Invokes the callback on a focus interaction when [focused] is true, and on every press release.
 */
class PlexInputFocusCollector<in T: Interaction>(
    private val focused: Boolean?,
    private val onTrigger: (() -> Unit)?
) : FlowCollector<T> {
    /**
     * A focus event triggers only when `focused` is true, so null counts as false. Unfocus, press
     * and cancel events are ignored.
     */
    override suspend fun emit(value: T) {
        when (value) {
            is FocusInteraction.Focus -> {
                if (focused == true) {
                    onTrigger?.invoke()
                }
            }

            is PressInteraction.Release -> {
                // A release triggers whatever `focused` is.
                onTrigger?.invoke()
            }
        }
    }
}
