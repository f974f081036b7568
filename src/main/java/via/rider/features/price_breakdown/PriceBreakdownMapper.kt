package via.rider.features.price_breakdown

import via.rider.frontend.response.PriceBreakdownResponse

/** Turns the price breakdown response into the rows the price breakdown alert draws. */
object PriceBreakdownMapper {
    fun map(response: PriceBreakdownResponse): PriceBreakDownUIModel =
        PriceBreakDownUIModel(
            priceList = response.priceItems.map { item ->
                PriceItemUIModel(
                    description = item.description,
                    price = item.price,
                    showIfZero = item.showIfZero,
                )
            },
            totalPrice = response.totalPrice.orEmpty(),
        )
}
