/*
 * Preschedule proposals list state that derives map and timer UI decisions from its zoom type and
 * payload. Only the geodesic line matching zoomType is shown, and any other zoom type hides both.
 * The timer starts from a positive proposal expiry or the payload flag, and both progress
 * visibilities follow that decision. All these getters are left out of JSON.
 */
package via.rider.statemachine.states.proposal.preschedule

import android.view.View

import androidx.compose.runtime.internal.StabilityInferred

import com.fasterxml.jackson.annotation.JsonIgnore

import via.rider.components.components.CustomMapView
import via.rider.components.components.ProposalTimerAction
import via.rider.features.zoom_button.model.type.ProposalZoomType
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.states.proposal.IProposalsListState

@StabilityInferred(parameters = 0)
open class PrescheduleProposalsListState(

) : PrescheduleState<PrescheduleStatePayload>(), IProposalsListState, IPrescheduleStepState<PrescheduleStatePayload> {

    @JsonIgnore
    override fun getOriginDestinationGeodesicLineAction(): CustomMapView.GeodesicLineAction? =
        if (ProposalZoomType.ORIGIN_DESTINATION == zoomType) CustomMapView.GeodesicLineAction.SHOW else CustomMapView.GeodesicLineAction.HIDE

    @JsonIgnore
    override fun getOriginPickupGeodesicLineAction(): CustomMapView.GeodesicLineAction? =
        if (ProposalZoomType.ORIGIN_PICKUP == zoomType) CustomMapView.GeodesicLineAction.SHOW else CustomMapView.GeodesicLineAction.HIDE

    @JsonIgnore
    override fun getProposalTimerAction(): ProposalTimerAction? {

        // Only the first proposal with a non-null timeToExpiry counts: for expiries [null, 0.0,
        // 30.0] it picks 0.0, so this branch does not start the timer. A missing response or
        // proposal list defaults to 0.0.
        return if ((payload?.validatePrescheduledRideResponse?.proposals?.firstOrNull { it.timeToExpiry != null }
                ?.timeToExpiry ?: 0.0) > 0.0
        )
            ProposalTimerAction.START
        else if (payload?.isStartProposalTimer != null && payload?.isStartProposalTimer!!)
            ProposalTimerAction.START
        else
            ProposalTimerAction.NONE
    }

    @JsonIgnore
    override fun getProposalsProgressContainerVisibility(): Int {
        return if (getProposalTimerAction() == ProposalTimerAction.START){
            View.VISIBLE
        }else{
            // GONE rather than INVISIBLE, so the container takes no layout space while no timer
            // runs.
            View.GONE
        }
    }

    @JsonIgnore
    override fun getProposalsProgressVisibility(): Int {
        return if (getProposalTimerAction() == ProposalTimerAction.START) {
            View.VISIBLE
        } else {
            // Without a running timer, the inner progress visibility is whatever the parent state
            // decides.
            super.getProposalsProgressVisibility()
        }
    }
}
