package via.rider.features.home_search_screen.viewmodel

import via.rider.components.components.select_location_date_cta.SchedulerButtonState
import via.rider.model.AddressType

/** What the home search chips ask of the home search view model. */
interface HomeSearchContract {
    fun onSchedulerButtonClick(schedulerButtonState: SchedulerButtonState): HomeSearchActionResult
}

/** What the screen does after the schedule chip was tapped. */
sealed class HomeSearchActionResult {
    /** Go on to pick the location of [addressType]. */
    data class NavigateToDropoff(val addressType: AddressType) : HomeSearchActionResult()

    data object DismissedResult : HomeSearchActionResult()
}
