/*
 * Reads the whole value as a tree, then picks the constant by int index or by name, ignoring case.
 */
package via.rider.frontend.deserializer

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import via.rider.frontend.entity.ride.RideSupplier

/** Reads a ride supplier by name or by index; unknown values read as null. */
class RideSupplierDeserializer : JsonDeserializer<RideSupplier?>() {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): RideSupplier? {
        val node = p.codec.readTree<JsonNode>(p)
        if (node == null || node.isNull) return null
        // The index follows declaration order, so reordering RideSupplier changes results; a
        // negative or too large index gives null.
        if (node.isInt) return RideSupplier.values().getOrNull(node.asInt())
        // A numeric string such as "2" is a text node, not an int, so it is matched by name.
        return RideSupplier.values().firstOrNull { it.name.equals(node.asText(), ignoreCase = true) }
    }
}
