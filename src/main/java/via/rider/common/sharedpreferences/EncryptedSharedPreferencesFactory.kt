/*
 * Creates SharedPreferences encrypted under an AES256-GCM master key. If opening the file fails,
 * it wipes the preferences file and tries once more.
 */
package via.rider.common.sharedpreferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.io.File

import via.rider.infra.exception.ExceptionHandlerWrapper

class EncryptedSharedPreferencesFactory(private val context: Context) {

    /** On failure the file is cleared and creation is tried once more; a second failure is thrown. */
    @SuppressLint("ApplySharedPref")
    @JvmOverloads
    fun getEncryptedPreferences(prefsFileName: String, retry: Boolean = true): SharedPreferences {
        return try {
            EncryptedSharedPreferences.create(
                context,
                prefsFileName,
                MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // The retry call passes false, so creation is tried at most twice and the second
            // failure reaches the caller.
            if (!retry) throw e
            // Builds the usual shared_prefs path beside the files directory; for example, the name
            // settings maps to shared_prefs/settings.xml.
            val file = File(
                context.filesDir.parent + "/shared_prefs/" + prefsFileName + ".xml"
            )
            // commit empties the in-memory copy and the file synchronously, so the delete and the
            // retry that follow see no stale entries.
            context.getSharedPreferences(file.nameWithoutExtension, Context.MODE_PRIVATE).edit()
                .clear().commit()
            file.delete()
            val newException =
                Exception("Failed to create encrypted shared preferences for file $prefsFileName; retrying", e)
            // The failure is logged before the retry, even when the retry succeeds.
            ExceptionHandlerWrapper.getInstance().logException(newException)
            getEncryptedPreferences(prefsFileName, false)
        }
    }
}
