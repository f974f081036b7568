/*
 * Describes a proposal button: label, optional icon and price.
 */
package via.rider.features.proposal.model

import androidx.annotation.DrawableRes

data class ProposalButtonModel(
    val text: String,
    @DrawableRes val iconRes: Int? = null,
    val price: String? = null,
) {
    fun getFullText(): String {
        // An empty or null price shows the text alone; "Book" with "$5" gives "Book | $5".
        return if (price.isNullOrEmpty()) {
            text
        } else {
            "$text | $price"
        }
    }
}
