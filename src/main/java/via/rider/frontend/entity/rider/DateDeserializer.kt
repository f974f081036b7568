/*
 * Turns a JSON date into a Date. Numbers, whether JSON numbers or numeric text, are read as
 * seconds since the epoch. Any other text goes through Jackson's StdDateFormat, and blank or
 * missing text gives null.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.util.StdDateFormat
import java.util.Date

class DateDeserializer : JsonDeserializer<Date?>() {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Date? {
        if (p.currentToken == JsonToken.VALUE_NUMBER_INT || p.currentToken == JsonToken.VALUE_NUMBER_FLOAT) {
            // Converts seconds to milliseconds, so 1.5 becomes Date(1500).
            return Date((p.doubleValue * 1000).toLong())
        }
        val text = p.valueAsString?.takeIf { it.isNotBlank() } ?: return null
        text.toDoubleOrNull()?.let { return Date((it * 1000).toLong()) }
        return StdDateFormat().parse(text)
    }
}
