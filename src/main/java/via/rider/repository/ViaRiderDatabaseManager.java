/*
 * Opens the app's single Room database file, named via_rider_db, and keeps one shared manager that
 * holds it. The schema history is kept as lists of raw SQL, one list per version step from 1 to
 * 19, which initDb hands to the Room builder so Room can run them in turn to bring an older file
 * forward. The constructor opens the database for writing straight away; if that throws, it
 * deletes the file and builds a fresh one. Callers reach the database through getInstance and then
 * getDatabase.
 */
package via.rider.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Room;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

public class ViaRiderDatabaseManager {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ViaRiderDatabaseManager.class);

	private static final String DB_NAME = "via_rider_db";
	/**
	 * Created on the first getInstance call and reused after that; nothing here resets it.
	 */
	private static ViaRiderDatabaseManager ourInstance;
	/**
	 * Replaced by a second instance only when the first open fails and the old file is deleted.
	 */
	private ViaRiderDatabase mDatabase;

    /**
     * These are instance fields, initialised before the constructor body runs, so initDb can read
     * all of them. This step drops the three tables the 1-to-2 step created, and IF EXISTS keeps
     * it from failing when a table is already gone.
     */
    private final List<String> MIGRATION_18_19 = new ArrayList<String>() {{
        add("DROP TABLE IF EXISTS 'SeasonalConfigEntity'");
        add("DROP TABLE IF EXISTS 'CustomIconEntity'");
        add("DROP TABLE IF EXISTS 'CustomColorEntity'");
    }};

    private final List<String> MIGRATION_17_18 = new ArrayList<String>() {{
		// Existing rows get NULL in the new column.
		add("ALTER TABLE 'AddressEntity' ADD COLUMN 'dataSource' TEXT DEFAULT NULL");
	}};

	private final List<String> MIGRATION_16_17 = new ArrayList<String>() {{
		// Removes poientity entirely, so a file coming from an older version still runs every
		// earlier poientity step before the table is dropped here.
		add("DROP TABLE 'poientity'");
	}};

	private final List<String> MIGRATION_15_16 = new ArrayList<String>() {{
		add("ALTER TABLE 'poientity' ADD COLUMN 'uui' TEXT");
		add("ALTER TABLE 'poientity' ADD COLUMN 'placeType' INTEGER");
	}};

    private final List<String> MIGRATION_14_15 = new ArrayList<String>() {{
        add("ALTER TABLE 'poientity' ADD COLUMN 'accessibilityStatus' TEXT");
        add("ALTER TABLE 'poientity' ADD COLUMN 'accessibilityDescription' TEXT");
        add("ALTER TABLE 'poientity' ADD COLUMN 'accessibilityURL' TEXT");
    }};

	private final List<String> MIGRATION_13_14 = new ArrayList<String>() {{
		add("ALTER TABLE 'poientity' ADD COLUMN 'actionOnPickupTap' TEXT");
	}};

	private final List<String> MIGRATION_12_13 = new ArrayList<String>() {{
		// SQLite requires a default when adding a NOT NULL column, so existing rows read 0.
		add("ALTER TABLE 'poientity' ADD COLUMN 'isTextOnMap' INTEGER NOT NULL DEFAULT 0");
	}};

	private final List<String> MIGRATION_11_12 = new ArrayList<String>() {{
		add("ALTER TABLE 'poientity' ADD COLUMN 'walkingTimeToWlp' INTEGER NOT NULL DEFAULT 0");
		add("ALTER TABLE 'poientity' ADD COLUMN 'actionOnDropoffTap' TEXT");
	}};

	private final List<String> MIGRATION_10_11 = new ArrayList<String>() {{
		add("ALTER TABLE 'poientity' ADD COLUMN 'linkTitle' TEXT");
		add("ALTER TABLE 'poientity' ADD COLUMN 'linkUrl' TEXT");
	}};

	private final List<String> MIGRATION_9_10 = new ArrayList<String>() {{
		add("ALTER TABLE 'poientity' ADD COLUMN 'mainColor' TEXT");
		add("ALTER TABLE 'poientity' ADD COLUMN 'secondaryColor' TEXT");
	}};

	private final List<String> MIGRATION_8_9 = new ArrayList<String>() {{
		add("ALTER TABLE 'poientity' ADD COLUMN 'detailedIdentifier' TEXT");
	}};

	private final List<String> MIGRATION_7_8 = new ArrayList<String>() {{
		// Replaces poientity by building the new layout under a temporary name, dropping the old
		// table and then renaming. The result keeps the name that later steps alter.
		add("CREATE TABLE 'poientitytemp'('poiId' TEXT NOT NULL," +
				"'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL," +
				"'description' TEXT,'mPoiType' INTEGER," +
				"'isManuallySelected' INTEGER NOT NULL DEFAULT 1," +
				" 'shortDescription' TEXT, 'title' TEXT," +
				" 'isFavorite' INTEGER NOT NULL DEFAULT 1," +
				" 'isOnMap' INTEGER NOT NULL DEFAULT 1," +
				" PRIMARY KEY('poiId'))");
		add("DROP TABLE 'poientity'");
		add("ALTER TABLE 'poientitytemp' RENAME TO 'poientity'");
	}};

  private final List<String> MIGRATION_6_7 = new ArrayList<String>() {{
      add("ALTER TABLE 'poientity' ADD COLUMN title TEXT");
  }};

	private final List<String> MIGRATION_5_6 = new ArrayList<String>() {{
		add("CREATE TABLE 'poientity' ('poiId' TEXT NOT NULL," +
				"'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL," +
				"'description' TEXT,'mPoiType' INTEGER,PRIMARY KEY('poiId'))");
	}};

	private final List<String> MIGRATION_4_5 = new ArrayList<String>() {{
		add("CREATE TABLE 'ExpenseCodeEntity' ('id' INTEGER primary key autoincrement NOT NULL, 'expenseCodeName' TEXT NOT NULL)");
		// The unique index makes a second insert of the same expense code name fail.
		add("CREATE UNIQUE INDEX 'index_ExpenseCodeEntity_expenseCodeName' ON 'ExpenseCodeEntity' ('expenseCodeName')");
	}};

    private final List<String> MIGRATION_3_4 = new ArrayList<String>() {{
        add("CREATE TABLE 'GooglePlaceEntity' ('placeId' TEXT NOT NULL,'name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'updatedAt' INTEGER NOT NULL,PRIMARY KEY('placeId'))");
    }};

	private final List<String> MIGRATION_2_3 = new ArrayList<String>() {{
		add("CREATE TABLE 'autocompletesearchtermentity' ('searchTerm' TEXT NOT NULL, 'autoCompleteAddressType' INTEGER NOT NULL, PRIMARY KEY('searchTerm'))");
	}};

    private final List<String> MIGRATION_1_2 = new ArrayList<String>() {{
        add("CREATE TABLE 'SeasonalConfigEntity' ('version' TEXT NOT NULL, 'startDate' INTEGER NOT NULL, 'expirationDate' INTEGER NOT NULL, 'isReady' INTEGER NOT NULL, 'cityId' INTEGER NOT NULL, PRIMARY KEY('version'))");
        add("CREATE TABLE 'CustomIconEntity' ('name' TEXT NOT NULL, 'filePath' TEXT, PRIMARY KEY('name'))");
        add("CREATE TABLE 'CustomColorEntity' ('name' TEXT NOT NULL, 'value' TEXT, PRIMARY KEY('name'))");
    }};

    /**
     * Calling getWritableDatabase forces Room to open the file now and run any pending migrations.
     * A broken or unmigratable file therefore shows up here rather than on the first query.
     */
    private ViaRiderDatabaseManager(@NonNull Context context) {
		try {
            LOGGER.debug("Checking DB to see if it's writable");
            mDatabase = initDb(context);
			mDatabase.getOpenHelper().getWritableDatabase();
        } catch (Exception e) {
            LOGGER.warning("DB is unhealthy, recreating it", e);
            // The helper is closed first so the file is released before deleteDatabase removes it
            // along with its journal files.
            mDatabase.getOpenHelper().close();
            // If deletion fails, mDatabase keeps the instance that failed to open.
            if (SQLiteDatabase.deleteDatabase(getDbFile(context))) {
                LOGGER.debug("Successfully delete old DB");
                mDatabase = initDb(context);
                mDatabase.getOpenHelper().getWritableDatabase();
                LOGGER.debug("DB recreation was successful");
            }
        }
	}

	private File getDbFile(@NonNull Context context) {
		// Resolves the full path Android uses for via_rider_db in the app's database directory.
		return new File(context.getDatabasePath(DB_NAME).getAbsolutePath());
	}

	public static ViaRiderDatabaseManager getInstance() {
		// Uses the application object as the context, so callers need not supply one.
		return getInstance(ViaRiderApplication.getInstance());
	}

    private ViaRiderDatabase initDb(@NonNull Context context) {
		// Each ViaMigration covers one step from version N to N+1, and Room chains them to move a
		// file across several versions in one open; for example, a version 16 file runs 16-17,
		// 17-18 and 18-19. A new schema version needs a new list and a matching entry here.
		// allowMainThreadQueries lets queries run on the UI thread instead of being rejected.
		return Room.databaseBuilder(context, ViaRiderDatabase.class, DB_NAME)
			.addMigrations(
					new ViaMigration(1, 2, MIGRATION_1_2),
					new ViaMigration(2, 3, MIGRATION_2_3),
					new ViaMigration(3, 4, MIGRATION_3_4),
					new ViaMigration(4, 5, MIGRATION_4_5),
					new ViaMigration(5, 6, MIGRATION_5_6),
					new ViaMigration(6, 7, MIGRATION_6_7),
					new ViaMigration(7, 8, MIGRATION_7_8),
					new ViaMigration(8, 9, MIGRATION_8_9),
					new ViaMigration(9, 10, MIGRATION_9_10),
					new ViaMigration(10, 11, MIGRATION_10_11),
					new ViaMigration(11, 12, MIGRATION_11_12),
					new ViaMigration(12, 13, MIGRATION_12_13),
					new ViaMigration(13, 14, MIGRATION_13_14),
                    new ViaMigration(14, 15, MIGRATION_14_15),
                    new ViaMigration(15, 16, MIGRATION_15_16),
					new ViaMigration(16, 17, MIGRATION_16_17),
                    new ViaMigration(17, 18, MIGRATION_17_18),
                    new ViaMigration(18, 19, MIGRATION_18_19)
			)
			.allowMainThreadQueries()
			.build();
	}

	public ViaRiderDatabase getDatabase() {
		return mDatabase;
	}

    /**
     * Only the first caller's context is used; later calls return the existing manager and ignore
     * their argument.
     */
    public static ViaRiderDatabaseManager getInstance(@NonNull Context context) {
        if (ourInstance == null) {
            ourInstance = new ViaRiderDatabaseManager(context);
        }
		return ourInstance;
	}
}
