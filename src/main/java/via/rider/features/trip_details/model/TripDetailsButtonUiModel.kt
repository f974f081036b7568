/*
 * Describes one trip-details button: its labels, action data such as type, package name and URL, a
 * whole-trip cancel flag and an optional price. displayText joins label and price, so "Book" and
 * "$5" give "Book | $5", and a null label with that price gives " | $5". Equality, hashing and
 * toString cover the nine constructor fields by value; displayText follows from them and is left
 * out.
 */
package via.rider.features.trip_details.model

class TripDetailsButtonUiModel(
    val buttonText: String?,
    val secondaryText: String?,
    val type: String?,
    val packageName: String?,
    val url: String?,
    val canCancelTheWholeTrip: Boolean,
    val proposalType: String?,
    val price: String?,
    val buttonDisclaimerText: String?,
) {
    // Button label, followed by the price when one is set
    val displayText: String
        get() = if (price.isNullOrEmpty()) (buttonText ?: "") else "${buttonText ?: ""} | $price"

    /**
     * Compares every constructor field, so two buttons differing only in disclaimer text are
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TripDetailsButtonUiModel) return false

        if (buttonText != other.buttonText) return false
        if (secondaryText != other.secondaryText) return false
        if (type != other.type) return false
        if (packageName != other.packageName) return false
        if (url != other.url) return false
        if (canCancelTheWholeTrip != other.canCancelTheWholeTrip) return false
        if (proposalType != other.proposalType) return false
        if (price != other.price) return false
        if (buttonDisclaimerText != other.buttonDisclaimerText) return false

        return true
    }

    /**
     * Folds each field in with the factor 31, nulls adding 0, so equal buttons always share a
     * hash.
     */
    override fun hashCode(): Int {
        var result = buttonText?.hashCode() ?: 0
        result = 31 * result + (secondaryText?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + canCancelTheWholeTrip.hashCode()
        result = 31 * result + (proposalType?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (buttonDisclaimerText?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TripDetailsButtonUIModel(buttonText=$buttonText, secondaryText=$secondaryText, type=$type, packageName=$packageName, url=$url, canCancelTheWholeTrip=$canCancelTheWholeTrip, proposalType=$proposalType, price=$price, buttonDisclaimerText=$buttonDisclaimerText)"
    }
}
