package via.rider.features.home_search_screen.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

/** What a search field shows for each committed selection of its side. */
fun mapSelectionToUiState(selectionFlow: Flow<UserLocationSelection?>): Flow<SearchFieldAddressContent> =
    flow { selectionFlow.collect(ToSearchFieldAddressContentCollector(this)) }
