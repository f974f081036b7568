package via.rider.features.home_search_screen.usecase.data_sources

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Whether the home search drawer is expanded; null while the home search drawer is not shown. */
@Singleton
class DrawerExpansionStateDataSource @Inject constructor() {
    private val mutableExpanded = MutableStateFlow<Boolean?>(null)

    val isExpandedFlow: StateFlow<Boolean?> = mutableExpanded.asStateFlow()

    fun getExpansionState(): StateFlow<Boolean?> = isExpandedFlow

    /** The expansion state right now; null while the home search drawer is not shown. */
    fun current(): Boolean? = isExpandedFlow.value

    fun setExpansionState(isExpanded: Boolean?) {
        mutableExpanded.value = isExpanded
    }
}
