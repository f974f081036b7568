package via.rider.features.signup.viemodel

/** The sign-up screen's state: whether a request is running. */
data class SignupState(val isLoading: Boolean = false)
