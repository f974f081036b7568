/*
 * Holds the price lines and formatted total shown in a price breakdown.
 */
package via.rider.features.price_breakdown

data class PriceBreakDownUIModel(
    val priceList: List<PriceItemUIModel>,
    val totalPrice: String
)
