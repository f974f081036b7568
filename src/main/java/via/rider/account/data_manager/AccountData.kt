/*
 * Holds the latest account response and a flag that is true only for the value loaded from cache
 * at startup; both getters return that same value.
 */
package via.rider.account.data_manager

import via.rider.frontend.response.GetAccountResponse

data class AccountData(val value: GetAccountResponse?, val isInitialCachedData: Boolean) {
    val accountResponse: GetAccountResponse? get() = value

    val account: GetAccountResponse? get() = value
}
