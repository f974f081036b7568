package via.rider.statemachine.serialization.serializer;

import com.fasterxml.jackson.databind.ser.std.StdSerializer;

/**
 * Base of the state machine's Jackson serializers.
 */
public abstract class BaseViaSerializer<T> extends StdSerializer<T> {

    protected BaseViaSerializer(Class<T> valueClass) {
        super(valueClass);
    }
}
