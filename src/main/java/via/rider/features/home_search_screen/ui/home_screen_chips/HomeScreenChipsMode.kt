package via.rider.features.home_search_screen.ui.home_screen_chips

/** Where the schedule and passengers chips are shown: on the home drawer or in the open search. */
sealed class HomeScreenChipsMode {
    data object Home : HomeScreenChipsMode()
    data object Search : HomeScreenChipsMode()
}
