package via.rider.model

/** The analytics label of a favorite type: 2 is home, 1 work, 0 a custom favorite. */
object FavoriteLabelFormatter {
    @JvmStatic
    fun format(favoriteType: Int?): String = when (favoriteType) {
        2 -> "home"
        1 -> "work"
        0 -> "custom"
        else -> "null"
    }
}
