/*
 * Lists the kinds of leg in an upcoming trip, each tied to the string it has in JSON; the
 * companion tells whether a raw string names a public transit mode.
 */
package via.rider.features.upcomingrides.data.network.model

enum class UpcomingRideLegType(val type: String) {
    Bus("bus"),
    Train("train"),
    Railway("railway"),
    CommuterTrain("commuter_train"),
    HighSpeedTrain("high_speed_train"),
    LongDistanceTrain("long_distance_train"),
    Tram("tram"),
    Subway("subway"),
    Walking("walking"),
    Via("via"),

    /**
     * StartFrom and ArriveAt are left out of transitTypes, and so are Walking and Via.
     */
    StartFrom("start_from"),
    ArriveAt("arrive_at");

    companion object {
        private val transitTypes = listOf(
            Bus, Train, Railway, CommuterTrain, HighSpeedTrain,
            LongDistanceTrain, Tram, Subway
        )

        /**
         * Compares with type rather than the enum name, so "bus" gives true, while "Bus", null or
         * an unknown string gives false.
         */
        fun isTransitType(type: String?): Boolean = transitTypes.any { it.type == type }
    }
}
