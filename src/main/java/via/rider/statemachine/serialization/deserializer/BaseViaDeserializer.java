package via.rider.statemachine.serialization.deserializer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

/**
 * Base of the state machine's Jackson deserializers, with readers of a field of a JSON object that
 * give the default value when the field is missing or null.
 */
public abstract class BaseViaDeserializer<T> extends StdDeserializer<T> {

    protected BaseViaDeserializer(Class<T> valueClass) {
        super(valueClass);
    }

    protected String readString(JsonNode node, String field, String defaultValue) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? defaultValue : value.asText();
    }

    protected double readDouble(JsonNode node, String field, double defaultValue) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? defaultValue : value.asDouble(defaultValue);
    }

    protected float readFloat(JsonNode node, String field, float defaultValue) {
        return (float) readDouble(node, field, defaultValue);
    }

    protected boolean readBoolean(JsonNode node, String field, boolean defaultValue) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? defaultValue : value.asBoolean(defaultValue);
    }
}
