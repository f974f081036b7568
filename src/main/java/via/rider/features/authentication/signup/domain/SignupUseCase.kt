package via.rider.features.authentication.signup.domain

import javax.inject.Inject
import via.rider.managers.ConfigManager

/** Riders may sign up in the app unless accounts are created by an admin. */
class SignupUseCase @Inject constructor() {
    fun isEnabled(): Boolean = !ConfigManager.SignUpFlags.isAdminSignup2()
}
