/*
 * Holds a banner's text and optional icon name, comparing by value over both fields.
 */
package via.rider.features.trip_details.model

class BannerUiModel(
    val text: String,
    val icon: String? = null,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerUiModel) return false

        if (text != other.text) return false
        if (icon != other.icon) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        // A null icon adds 0, so banners without an icon still hash consistently with equals.
        result = 31 * result + (icon?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BannerUIModel(text=$text, icon=$icon)"
    }
}
