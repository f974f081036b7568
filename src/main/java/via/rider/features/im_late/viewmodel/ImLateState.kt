package via.rider.features.im_late.viewmodel

/** The step of the "I'm late" popup: the options, the follow-up options, or the rebook confirmation. */
sealed class ImLateState {
    object ImLateStateUnknown : ImLateState()
    object Primary : ImLateState()
    object Secondary : ImLateState()
    object Confirmation : ImLateState()
}
