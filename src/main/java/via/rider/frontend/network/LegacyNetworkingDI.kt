package via.rider.frontend.network

import javax.inject.Inject
import via.rider.account.AccountRepository
import via.rider.util.ClientUtil

/** What the legacy requests need from the object graph: the stored credentials and the client details. */
class LegacyNetworkingDI @Inject constructor(
    val accountRepository: AccountRepository,
    val clientUtil: ClientUtil,
)
