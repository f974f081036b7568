/*
 * Finds the default payment method id of the account's active persona, reading the account data
 * held by the account manager.
 */
package via.rider.features.payment_methods.usecase

import via.rider.account.data_manager.AccountManager

class DefaultPaymentMethodUseCase(private val accountManager: AccountManager) {
  fun findDefaultPaymentMethodId(): Long? {
    val personas =
      accountManager.getData().accountResponse
        ?.personas
        ?.personas
        .orEmpty()

    // Gives null when there is no account response or no persona matches the active persona id.
    return personas
      .find {
        it.personaId ==
          accountManager.getData().accountResponse
            ?.personas
            ?.activePersonaId
      }?.defaultPaymentMethodId
  }
}
