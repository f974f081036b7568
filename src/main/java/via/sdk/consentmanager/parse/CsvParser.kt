package via.sdk.consentmanager.parse

import android.content.Context
import java.io.File
import java.io.InputStream
import via.sdk.consentmanager.ConsentType

/**
 * Reads consent tables: one event a line, "event_name,CONSENT_TYPE[,CONSENT_TYPE...]". Event names
 * are lowercased; lines without a known consent type (such as a header) are skipped. A missing
 * file gives an empty table.
 */
class CsvParser(private val context: Context) {

    /** Defaults ship in the app's assets. */
    fun parseDefaults(fileName: String): Map<String, Set<ConsentType>> =
        runCatching { context.assets.open(fileName) }.getOrNull()?.let(::parse) ?: emptyMap()

    /** Overrides are downloaded into the files directory. */
    fun parseOverrides(path: String): Map<String, Set<ConsentType>> =
        File(context.filesDir, path).takeIf { it.exists() }?.inputStream()?.let(::parse) ?: emptyMap()

    private fun parse(input: InputStream): Map<String, Set<ConsentType>> = input.bufferedReader().useLines { lines ->
        lines.mapNotNull { line ->
            val cells = line.split(',').map { it.trim() }
            val types = cells.drop(1).mapNotNull { cell -> ConsentType.entries.find { it.name.equals(cell, true) } }.toSet()
            if (cells[0].isEmpty() || types.isEmpty()) null else cells[0].lowercase() to types
        }.toMap()
    }
}
