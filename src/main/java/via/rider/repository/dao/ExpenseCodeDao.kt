/*
 * Room access to the stored expense codes, limited to removing every row at once.
 */
package via.rider.repository.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ExpenseCodeDao {
    @Query("DELETE FROM ExpenseCodeEntity")
    fun deleteAll()
}
