/*
 * Opens an encrypted preferences file named after a repository's plain one. If that file can't be
 * created it falls back to the plain file. On the first successful open, every entry is moved out
 * of the plain file into the encrypted one. Subclasses call initEncryptedPreferences, for example
 * from an initSharedPreferences override. A flag stored in the encrypted file keeps the migration
 * to one run.
 */
package via.rider.repository

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import java.io.IOException
import java.security.GeneralSecurityException
import via.rider.common.sharedpreferences.EncryptedSharedPreferencesFactory
import via.rider.infra.logging.ViaLogger
import via.rider.infra.repository.BaseRepository

/**
 * Extension of BaseRepository that works with encrypted shared preferences
 */
open class BaseEncryptedRepository(context: Context, prefName: String) :
    BaseRepository(context, prefName) {

    @SuppressLint("ApplySharedPref")
    @Throws(GeneralSecurityException::class, IOException::class)
    private fun getEncryptedPreferences(context: Context, prefName: String): SharedPreferences {
        // A new factory is built on each call; any failure it throws is caught by
        // initEncryptedPreferences.
        return EncryptedSharedPreferencesFactory(context).getEncryptedPreferences(prefName)
    }

    private fun migrateToEncryptedPreferencesIfNeeded(
        plainPrefs: SharedPreferences,
        encryptedPrefs: SharedPreferences,
    ): SharedPreferences {
        val encryptedPrefsEditor = encryptedPrefs.edit()
        val plainPrefsEditor = plainPrefs.edit()

        // Iterates the snapshot returned by all, so queuing removals on the plain editor does not
        // disturb the loop.
        for (entry in plainPrefs.all.entries) {
            val key = entry.key
            val value = entry.value

            // Int, Boolean, Long and Float are copied as such; anything else is stored as a String
            if (value is Int) {
                encryptedPrefsEditor.putInt(key, value)
                plainPrefsEditor.remove(key)
            } else if (value is Boolean) {
                encryptedPrefsEditor.putBoolean(key, value)
                plainPrefsEditor.remove(key)
            } else if (value is Long) {
                encryptedPrefsEditor.putLong(key, value)
                plainPrefsEditor.remove(key)
            } else if (value is Float) {
                encryptedPrefsEditor.putFloat(key, value)
                plainPrefsEditor.remove(key)
            } else {
                encryptedPrefsEditor.putString(key, value as String)
                plainPrefsEditor.remove(key)
            }
        }
        // Mark migration as completed
        encryptedPrefsEditor.putBoolean(PREF_MIGRATED_TO_ENCRYPTED, true)

        // Commit the encrypted prefs synchronously before removing the plain prefs
        encryptedPrefsEditor.commit()
        // The plain removals are written asynchronously; because the flag is already committed, a
        // later start does not repeat the migration whether or not they have landed.
        plainPrefsEditor.apply()
        return encryptedPrefs
    }

    protected fun initEncryptedPreferences(
        context: Context,
        prefName: String,
    ): SharedPreferences {
        // "prefs" becomes "prefs_encrypted"; a name already containing the suffix anywhere is used
        // unchanged.
        val encryptedPrefsName = when {
            prefName.contains(ENCRYPTED_PREFERENCES_SUFFIX) -> prefName
            else -> prefName + ENCRYPTED_PREFERENCES_SUFFIX
        }
        var encPrefs: SharedPreferences? = null
        try {
            encPrefs = getEncryptedPreferences(context, encryptedPrefsName)
        } catch (e: Exception) {
            LOGGER.warning("Unable to create encrypted shared preferences", e)
        }
        if (encPrefs == null) {
            // fall back to plain key value prefs if encrypted prefs can't be created
            encPrefs = super.initSharedPreferences(context, prefName)
        } else {
            // The flag is read from the encrypted file and defaults to false, so a fresh encrypted
            // file always triggers the migration.
            if (!encPrefs.getBoolean(PREF_MIGRATED_TO_ENCRYPTED, false)) {
                // do it once - migrate unencrypted prefs if needed
                val regularPrefs =
                    super.initSharedPreferences(context, prefName)
                encPrefs =
                    this.migrateToEncryptedPreferencesIfNeeded(regularPrefs, encPrefs)
            }
        }
        return encPrefs
    }

    companion object {
        private val LOGGER = ViaLogger.Companion.getLogger(
            BaseEncryptedRepository::class.java
        )
        const val ENCRYPTED_PREFERENCES_SUFFIX: String = "_encrypted"
     /**
      * Stored inside the encrypted file itself, alongside the migrated keys.
      */
     private const val PREF_MIGRATED_TO_ENCRYPTED = "via.rider.repository.BaseEncryptedRepository.PREF_MIGRATED_TO_ENCRYPTED"
    }
}
