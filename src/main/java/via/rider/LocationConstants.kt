package via.rider

object LocationConstants {
    /** Meters around a new favorite within which address-history entries are dropped as duplicates. */
    const val NEARBY_HISTORY_RADIUS = 50f
}
