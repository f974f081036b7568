/*
 * Proposal section kinds; only PublicTransportation carries a title string resource, General has
 * none.
 */
package via.rider.features.proposal.model

import androidx.annotation.StringRes
import hinwech.neumunster.R

public enum class SectionType(@param:StringRes public val title: Int? = null) {
    General(),
    PublicTransportation(title = R.string.more_options_section)
}
