/*
 * Reads the whole current JSON value as a tree and hands it to ConstraintType.forValue, which
 * decides the resulting constraint type.
 */
package via.rider.frontend.entity.rider

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

class ConstraintTypeDeserializer : JsonDeserializer<ConstraintType>() {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): ConstraintType =
        ConstraintType.forValue(p.codec.readTree(p))
}
