/*
 * Holds the screen's data as one immutable value, with text fields left null when none is found.
 */
package via.rider.activities.searchingfordriver

import androidx.annotation.StringRes

data class SearchingForDriverState(
    @StringRes val titleResourceId: Int,
    val origin: String?,
    val destination: String?,
    val formattedDropoffEta: String?,
    val formattedPassengersText: String?
)
