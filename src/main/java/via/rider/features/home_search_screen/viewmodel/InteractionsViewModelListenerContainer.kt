/*
 * Bundles six injected dependencies into one constructor parameter and hands each one back through
 * a getter that returns the instance it was given. getFocusedFieldUseCase, getSelectionUseCase and
 * getDrawerExpansionUseCase return data sources, not use cases, so match callers by return type.
 */
package via.rider.features.home_search_screen.viewmodel

import javax.inject.Inject
import via.rider.features.home_search_screen.usecase.data_sources.DrawerExpansionStateDataSource
import via.rider.features.home_search_screen.usecase.data_sources.FocusedFieldFlowDataSource
import via.rider.features.home_search_screen.usecase.data_sources.SelectedSuggestionFlowDataSource
import via.rider.features.home_search_screen.usecase.state_machine.LegacyListenResetAddressFieldUseCase
import via.rider.features.home_search_screen.usecase.state_machine.LegacyListenToMapLocationChangesUseCase
import via.rider.features.home_search_screen.usecase.state_machine.LegacyMapMarkerSelectedUseCase

/** The sources InteractionsViewModel listens to while it lives, handed over as one value. */
class InteractionsViewModelListenerContainer @Inject constructor(
    private val legacyListenResetAddressFieldUseCase: LegacyListenResetAddressFieldUseCase,
    private val focusedFieldFlowDataSource: FocusedFieldFlowDataSource,
    private val selectedSuggestionFlowDataSource: SelectedSuggestionFlowDataSource,
    private val legacyMapMarkerSelectedUseCase: LegacyMapMarkerSelectedUseCase,
    private val legacyListenToMapLocationChangesUseCase: LegacyListenToMapLocationChangesUseCase,
    private val drawerExpansionStateDataSource: DrawerExpansionStateDataSource,
) {
    /**
     * Its listen() clears a field's query and selection on the state machine's clear events, and
     * it suspends, so callers must run it inside a coroutine.
     */
    fun getLegacyListenResetAddressFieldUseCase(): LegacyListenResetAddressFieldUseCase = legacyListenResetAddressFieldUseCase

    /**
     * Activity-retained, so it is shared with the other map screen view models of the same
     * activity.
     */
    fun getFocusedFieldUseCase(): FocusedFieldFlowDataSource = focusedFieldFlowDataSource

    /**
     * A singleton, so it is the same store that LegacyListenResetAddressFieldUseCase clears, and
     * those clears show up here.
     */
    fun getSelectionUseCase(): SelectedSuggestionFlowDataSource = selectedSuggestionFlowDataSource

    fun getSelectedAddressUseCase(): LegacyMapMarkerSelectedUseCase = legacyMapMarkerSelectedUseCase

    fun getMapLocationChangeUseCase(): LegacyListenToMapLocationChangesUseCase = legacyListenToMapLocationChangesUseCase

    fun getDrawerExpansionUseCase(): DrawerExpansionStateDataSource = drawerExpansionStateDataSource
}
