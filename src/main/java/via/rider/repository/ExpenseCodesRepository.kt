package via.rider.repository

/** The expense codes kept in the app's database. */
class ExpenseCodesRepository {
    fun clear() = ViaRiderDatabaseManager.getInstance().database.getExpenseCodeDao().deleteAll()
}
