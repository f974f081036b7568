package via.rider.frontend.deserializer

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import via.rider.frontend.entity.payment.PaymentMethodType

/** Reads the server's numeric (or numeric string) payment method type; unknown values read as null. */
class PaymentMethodTypeDeserializer : JsonDeserializer<PaymentMethodType?>() {
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): PaymentMethodType? =
        PaymentMethodType.forValue(p.codec.readTree<JsonNode>(p))
}
