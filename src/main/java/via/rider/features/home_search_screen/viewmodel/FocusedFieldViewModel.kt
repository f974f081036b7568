package via.rider.features.home_search_screen.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn
import via.rider.features.home_search_screen.usecase.data_sources.DrawerExpansionStateDataSource
import via.rider.features.home_search_screen.usecase.data_sources.FocusedFieldFlowDataSource
import via.rider.model.AddressType

/** The search field (origin or destination) that has the focus, shared with the other home search view models. */
@HiltViewModel
class FocusedFieldViewModel @Inject constructor(
    private val focusedFieldFlowDataSource: FocusedFieldFlowDataSource,
    private val drawerExpansionStateDataSource: DrawerExpansionStateDataSource,
) : ViewModel() {
    companion object {
        /** The drawer expansion state the view model's focus changes are weighed against. */
        @JvmStatic
        fun drawerExpansionStateSource(viewModel: FocusedFieldViewModel): DrawerExpansionStateDataSource =
            viewModel.drawerExpansionStateDataSource
    }

    val focusedField: StateFlow<AddressType?> = focusedFieldFlowDataSource.focusedFieldFlow

    /** The last field that had the focus; kept when the focus is cleared. */
    val addressType: StateFlow<AddressType?> =
        focusedField.filterNotNull().stateIn(viewModelScope, SharingStarted.Eagerly, focusedField.value)

    fun setFocusedField(addressType: AddressType?) = focusedFieldFlowDataSource.setFocusedField(addressType)

    fun updateFocusedField(addressType: AddressType) = setFocusedField(addressType)

    /** Drops the focus from the search fields, e.g. when the rider starts dragging the drawer. */
    fun changeFocusValue() = setFocusedField(null)
}
