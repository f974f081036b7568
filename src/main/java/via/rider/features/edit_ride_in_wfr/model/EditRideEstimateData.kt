/*
 * Holds the original and estimated prices of a ride edit, both nullable, with non-null formatted
 * price text.
 */
package via.rider.features.edit_ride_in_wfr.model

data class EditRideEstimateData(
    val originalPrice: Int?,
    val estimatedPrice: Int?,
    val estimatedPriceStringWithCurrency: String
)
