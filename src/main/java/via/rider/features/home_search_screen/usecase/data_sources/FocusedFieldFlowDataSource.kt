package via.rider.features.home_search_screen.usecase.data_sources

import dagger.hilt.android.scopes.ActivityRetainedScoped
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import via.rider.model.AddressType

/**
 * Which search field (origin or destination) has the focus; null when neither has. One for the map screen's view
 * models, so a new map (e.g. after a logout and login) starts with no field focused.
 */
@ActivityRetainedScoped
class FocusedFieldFlowDataSource @Inject constructor() {
    private val mutableFocusedField = MutableStateFlow<AddressType?>(null)

    val focusedFieldFlow: StateFlow<AddressType?> = mutableFocusedField.asStateFlow()

    fun getFocusedField(): StateFlow<AddressType?> = focusedFieldFlow

    fun setFocusedField(addressType: AddressType?) {
        mutableFocusedField.value = addressType
    }
}
