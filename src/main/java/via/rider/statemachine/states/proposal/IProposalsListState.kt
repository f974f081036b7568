package via.rider.statemachine.states.proposal

import via.rider.components.components.CustomMapView
import via.rider.components.components.ProposalTimerAction

/**
 * A state showing the list of proposals: which geodesic lines the map draws, the proposal timer and
 * the progress views.
 */
interface IProposalsListState {
    fun getOriginDestinationGeodesicLineAction(): CustomMapView.GeodesicLineAction?

    fun getOriginPickupGeodesicLineAction(): CustomMapView.GeodesicLineAction?

    fun getProposalTimerAction(): ProposalTimerAction?

    fun getProposalsProgressContainerVisibility(): Int

    fun getProposalsProgressVisibility(): Int
}
