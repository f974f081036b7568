package via.rider.util

import android.content.Context
import androidx.annotation.RawRes
import java.io.InputStream

object RawResourceReader {
    @JvmStatic
    fun openRawResource(context: Context, @RawRes resId: Int): InputStream = context.resources.openRawResource(resId)

    @JvmStatic
    fun readAsString(inputStream: InputStream): String = inputStream.bufferedReader().use { it.readText() }

    /** Reads an asset file as text; null when it cannot be read. */
    @JvmStatic
    fun read(context: Context, assetName: String): String? = try {
        readAsString(context.assets.open(assetName))
    } catch (e: java.io.IOException) {
        null
    }
}
