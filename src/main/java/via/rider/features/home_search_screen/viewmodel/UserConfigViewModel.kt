package via.rider.features.home_search_screen.viewmodel

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import via.rider.features.home_search_screen.usecase.data_sources.DrawerExpansionStateDataSource
import via.rider.features.home_search_screen.usecase.data_sources.FocusedFieldFlowDataSource

/** How the rider left the home search drawer, passed on to the shared search state. */
@HiltViewModel
class UserConfigViewModel @Inject constructor(
    private val focusedFieldFlowDataSource: FocusedFieldFlowDataSource,
    private val drawerExpansionStateDataSource: DrawerExpansionStateDataSource,
) : ViewModel() {
    /**
     * The drawer left full screen for a smaller state: no search field keeps the focus, and the
     * drawer counts as no longer expanded.
     */
    fun onCollapsedFromFullScreen() {
        focusedFieldFlowDataSource.setFocusedField(null)
        drawerExpansionStateDataSource.setExpansionState(false)
    }
}
