package via.rider.repository

import javax.inject.Inject
import via.rider.account.AccountRepository

/** Whether the rider is new on this device, i.e. no credentials were stored since the last logout. */
class UserOnboardingRepository @Inject constructor(private val accountRepository: AccountRepository) {
    fun isNewUser(): Boolean = accountRepository.isNewUser()

    fun drop() = accountRepository.setNewUser(true)
}
