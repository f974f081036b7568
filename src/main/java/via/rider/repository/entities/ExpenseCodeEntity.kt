package via.rider.repository.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** An expense code the rider entered, kept for suggestions. */
@Entity(indices = [Index(value = ["expenseCodeName"], unique = true)])
data class ExpenseCodeEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val expenseCodeName: String
)
