package via.rider.features.navigation_drawer

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** Whether each side drawer of the map screen is open, as the drawer toggle reports it. */
class NavDrawerManager {
    private val states = MutableStateFlow(NavDrawerType.values().associateWith { NavDrawerState.CLOSED })
    val drawerStates: StateFlow<Map<NavDrawerType, NavDrawerState>> = states

    fun setState(type: NavDrawerType, state: NavDrawerState) {
        states.update { it + (type to state) }
    }
}
