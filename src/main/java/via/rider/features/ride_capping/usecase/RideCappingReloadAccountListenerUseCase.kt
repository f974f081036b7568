/*
 * Maps each emission of the account manager's account flow to the rider's constraints.
 */
package via.rider.features.ride_capping.usecase

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import via.rider.account.data_manager.AccountManager
import via.rider.frontend.entity.rider.RiderConstraint

/** The rider's constraints, again each time the account reloads. */
class RideCappingReloadAccountListenerUseCase @Inject constructor(private val accountManager: AccountManager) {
    /**
     * Gives null when the account holder has no value, or when the account has no constraint list.
     */
    fun execute(): Flow<List<RiderConstraint>?> = accountManager.accountFlow.map { it.value?.constraints }
}
