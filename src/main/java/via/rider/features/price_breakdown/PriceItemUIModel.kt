/*
 * Holds one price breakdown line and whether to show it at zero.
 */
package via.rider.features.price_breakdown

data class PriceItemUIModel(
    val description: String?,
    val price: String?,
    val showIfZero: Boolean
)
