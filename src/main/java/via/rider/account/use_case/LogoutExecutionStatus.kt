package via.rider.account.use_case

/** What the screens do once a logout has finished. */
sealed class LogoutExecutionStatus {
    object None : LogoutExecutionStatus()

    object NavigateToMainScreen : LogoutExecutionStatus()
}
