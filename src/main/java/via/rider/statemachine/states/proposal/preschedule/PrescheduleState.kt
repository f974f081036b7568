package via.rider.statemachine.states.proposal.preschedule

import android.view.View
import com.fasterxml.jackson.annotation.JsonIgnore
import via.rider.features.zoom_button.model.type.ProposalZoomType
import via.rider.statemachine.events.proposal.preschedule.error.OnInvalidPrescheduleTimeEvent
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleTimeslotsErrorState

/**
 * The states of the preschedule (booking) flow.
 */
abstract class PrescheduleState<P : PrescheduleStatePayload> : ProposalState<P>() {

    init {
        addTransition(OnInvalidPrescheduleTimeEvent::class.java, PrescheduleTimeslotsErrorState::class.java)
    }

    /**
     * What the map zooms to for the proposal, null without a payload.
     */
    @get:JsonIgnore
    val zoomType: ProposalZoomType?
        get() = payload?.proposalZoomType

    /**
     * The spinner shows while a state waits for the server.
     */
    @JsonIgnore
    open fun getProposalsProgressVisibility(): Int = if (this is OptionalSpinnerStateInterface) View.VISIBLE else View.GONE

    @JsonIgnore
    open fun getProposalsProgressContainerVisibility(): Int = getProposalsProgressVisibility()
}
