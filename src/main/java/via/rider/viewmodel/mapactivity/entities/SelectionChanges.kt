package via.rider.viewmodel.mapactivity.entities

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull

/** Each new choice of a location: cleared selections are skipped, and address or zone updates of the same choice too. */
fun Flow<UserLocationSelection?>.selectionChanges(): Flow<UserLocationSelection> =
    filterNotNull().distinctUntilChangedBy { it.latLng to it.source }
