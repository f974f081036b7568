package via.rider.account.data_manager

/** The account manager, for code that holds it under this name. */
class AccountDataManager private constructor(manager: AccountManager) : AccountManager by manager {
    companion object {
        @JvmStatic
        fun get(): AccountDataManager = AccountDataManager(AccountManager.get())
    }
}
