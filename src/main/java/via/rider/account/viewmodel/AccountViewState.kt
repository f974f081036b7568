package via.rider.account.viewmodel

/** The account screen's state: whether a request is running. */
data class AccountViewState(val isLoading: Boolean = false)
