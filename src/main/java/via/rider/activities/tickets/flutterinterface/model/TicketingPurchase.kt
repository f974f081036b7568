package via.rider.activities.tickets.flutterinterface.model

import com.google.gson.annotations.SerializedName
import via.rider.activities.tickets.flutterinterface.toJson2

/**
 * The tickets to purchase with their quantities, the total price and the currency.
 *
 * @param tickets A map of ticket keys to a quantity.
 * @param totalPrice The total price.
 * @param currency The currency code, if set.
 */
data class TicketingPurchase(
    val tickets: Map<String, Int>,
    @SerializedName("total_price")
    val totalPrice: Double,
    val currency: String?
) {
    /**
     * Only the map is serialized. For example, {"adult" to 2} gives {"adult":2}, and the price and
     * currency are left out.
     */
    val purchaseData: String
        get() = tickets.toJson2()
}
