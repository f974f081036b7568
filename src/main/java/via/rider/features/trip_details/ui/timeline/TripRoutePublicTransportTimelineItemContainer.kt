/*
 * Connects a public transport leg item to two activity-scoped view models. Line changes go to the
 * alternative lines view model, and drop-off, stop and route selections become tracking calls on
 * the trip details view model.
 */
package via.rider.features.trip_details.ui.timeline

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity

import androidx.hilt.navigation.compose.hiltViewModel

import via.rider.activities.multileg.TripDetailsViewModel
import via.rider.features.alternative_lines.AlternativeLinesViewModel
import via.rider.features.trip_details.model.TripRoutePublicTransportLegUIModel
import via.rider.util.findFragmentActivity

@Composable
fun TripRoutePublicTransportTimelineItemContainer(
    leg: TripRoutePublicTransportLegUIModel
) {
    // If the composition's context has no FragmentActivity, this returns early and nothing is
    // drawn.
    val fragmentActivity: FragmentActivity = LocalContext.current.findFragmentActivity() ?: return
    // Passing the activity as owner makes Hilt return the instance stored in that activity, so it
    // is shared across the activity instead of tied to a navigation entry.
    val alternativeLinesViewModel = hiltViewModel<AlternativeLinesViewModel>(fragmentActivity)
    val tripDetailsViewModel = hiltViewModel<TripDetailsViewModel>(fragmentActivity)

    TripRoutePublicTransportTimelineItem(
        leg = leg,
        onLegsChanged = { lines -> alternativeLinesViewModel.showAlternativeLines(lines) },
        onDropOffSelected = { actionType ->
            tripDetailsViewModel.track { trackAlternativeLinesShown(actionType) }
        },
        onStopsSelected = { offerState, lines ->
            tripDetailsViewModel.track { trackAlternativeLinesView(offerState, lines) }
        },
        onRouteSelected = { action ->
            tripDetailsViewModel.track { trackLegAction(action) }
        },
    )
}
