package via.rider.features.history.networking

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.history.PaymentEvent

/** lastEventTs is the cursor of the next page. */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RideHistoryPaymentResponse(
    @JsonProperty("payment_events") val paymentEvents: List<PaymentEvent>? = null,
    @JsonProperty("last_event_ts") val lastEventTs: Double = 0.0,
    @JsonProperty("error_message") val errorMessage: String? = null,
)
