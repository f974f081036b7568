package via.rider.frontend.response.account

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import java.io.Serializable

/** The public (client side) settings of each payment provider, keyed by the provider's server name. */
data class PaymentProviderPublicConfigs @JsonCreator(mode = JsonCreator.Mode.DELEGATING) constructor(
    @get:JsonValue val paymentProviderPublicConfigs: Map<String, PaymentProviderPublicConfig>? = null,
) : Serializable
