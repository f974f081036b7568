package via.rider.account.model

import java.io.Serializable

/** A card's expiry as typed: two-digit month and two-digit year. */
data class CardExpiryDate(val month: String, val year: String) : Serializable {
    override fun toString(): String = "$month/$year"
}
