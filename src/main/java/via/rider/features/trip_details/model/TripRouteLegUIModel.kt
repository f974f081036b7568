package via.rider.features.trip_details.model

import androidx.compose.runtime.Composable

/**
 * One row of the trip route timeline; each kind of leg draws itself.
 */
interface TripRouteLegUIModel {
    @Composable
    fun DrawLeg()
}
