package via.rider.repository

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** A schema step that runs the given SQL statements in order. */
class ViaMigration(startVersion: Int, endVersion: Int, private val statements: List<String>) :
    Migration(startVersion, endVersion) {
    override fun migrate(db: SupportSQLiteDatabase) = statements.forEach(db::execSQL)
}
