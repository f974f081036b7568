package via.sdk.consentmanager.network

import android.content.Context
import java.io.File
import java.net.URL

/**
 * Downloads a file into the app's files directory. A missing remote file throws
 * FileNotFoundException, other failures IOException.
 */
class FileDownloader(private val context: Context) {
    fun download(url: String, path: String) {
        val bytes = URL(url).openStream().use { it.readBytes() }
        File(context.filesDir, path).apply { parentFile?.mkdirs() }.writeBytes(bytes)
    }
}
