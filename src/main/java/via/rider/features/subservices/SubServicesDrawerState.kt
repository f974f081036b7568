/*
 * Holds the selection drawer's contents in two groups, in-zone and out-of-zone, each with an
 * optional title string resource and its own list of sub-services.
 */
package via.rider.features.subservices

import androidx.annotation.StringRes
import via.rider.features.subservices.models.SubServiceModel

data class SubServicesDrawerState(
    @StringRes val inZoneTitleResId: Int?,
    @StringRes val outOfZoneTitleResId: Int?,
    val inZoneSubServices: List<SubServiceModel>,
    val outOfZoneSubServices: List<SubServiceModel>
)
