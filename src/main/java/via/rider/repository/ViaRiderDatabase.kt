package via.rider.repository

import androidx.room.Database
import androidx.room.RoomDatabase
import via.rider.repository.dao.ExpenseCodeDao
import via.rider.repository.dao.GooglePlacesDao
import via.rider.repository.entities.ExpenseCodeEntity
import via.rider.repository.entities.GooglePlaceEntity

/** The app's Room database; ViaRiderDatabaseManager opens it and migrates older versions with ViaMigration. */
@Database(entities = [GooglePlaceEntity::class, ExpenseCodeEntity::class], version = 19, exportSchema = false)
abstract class ViaRiderDatabase : RoomDatabase() {
    abstract fun getGooglePlacesDao(): GooglePlacesDao

    abstract fun getExpenseCodeDao(): ExpenseCodeDao
}
