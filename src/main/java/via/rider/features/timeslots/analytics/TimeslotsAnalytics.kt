package via.rider.features.timeslots.analytics

/**
 * The "timeslots" value reported with a timeslots request failure: whether the origin was out of zone.
 */
enum class TimeslotsAnalytics(val value: String) {
    ORIGIN_OUT_OF_ZONE("origin_out_of_zone"),
    ORIGIN_IN_ZONE("origin_in_zone");

    companion object {
        @JvmStatic
        fun forOriginZone(isOriginOutOfZone: Boolean): TimeslotsAnalytics =
            if (isOriginOutOfZone) ORIGIN_OUT_OF_ZONE else ORIGIN_IN_ZONE
    }
}
