/*
 * Models the three screen states of a manual selection list: loading, success with selectable
 * options, and failure with a message. Every state carries the title and whitelist type, so
 * callers can read them without checking which state they hold.
 */
package via.rider.features.msp.entities

import via.rider.frontend.entity.location.ManualSelectionWhitelistType

sealed interface ManualSelectionState {
    val title: String
    val type: ManualSelectionWhitelistType

    data class MspListOptionsStateLoading(
        override val title: String,
        override val type: ManualSelectionWhitelistType,
    ) : ManualSelectionState

    data class MspListOptionsStateSuccess(
        override val title: String,
        override val type: ManualSelectionWhitelistType,
        val description: String?,
        val mspOptions: List<MspListItem>,
    ) : ManualSelectionState

    data class MspListOptionsStateFailure(
        override val title: String,
        override val type: ManualSelectionWhitelistType,
        val description: String?,
        val message: String,
    ) : ManualSelectionState
}
