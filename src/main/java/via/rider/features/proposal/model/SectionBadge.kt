/*
 * Badge shown on a section; the icon defaults to the info drawable and the intermodal flag to off.
 */
package via.rider.features.proposal.model

import androidx.annotation.DrawableRes
import hinwech.neumunster.R

data class SectionBadge(
    val text: String,
    @DrawableRes val iconRes: Int = R.drawable.ic_info,
    val isIntermodal: Boolean = false,
)
