package via.rider.activities.multileg

import androidx.annotation.DrawableRes
import hinwech.neumunster.R

/**
 * The kinds of leg of a multi-leg trip, by the type string the server sends, with the icon of the
 * legacy lists (imageId) and the Plex icon of the newer screens.
 */
enum class MultiLegType(val type: String, @DrawableRes val imageId: Int, @DrawableRes val plexIcon: Int) {
    VIA("via", R.drawable.ic_av_car, R.drawable.ic_plex_van_info),
    THIRD_PARTY("third_party", R.drawable.ic_av_car, R.drawable.av_car_plex_icon),
    WALKING("walking", R.drawable.ic_walking_leg, R.drawable.ic_walking_leg),
    BUS("bus", R.drawable.ic_bus_station_popup_icon, R.drawable.ic_plex_bus),
    TRAIN("train", R.drawable.ic_metro_station_popup, R.drawable.metro_station_plex_icon),
    RAILWAY("railway", R.drawable.ic_metro_station_popup, R.drawable.metro_station_plex_icon),
    INTER_REGIONAL_RAIL_SERVICE("inter_regional_rail_service", R.drawable.ic_metro_station_popup, R.drawable.metro_station_plex_icon),
    COMMUTER_TRAIN("commuter_train", R.drawable.ic_metro_station_popup, R.drawable.metro_station_plex_icon),
    HIGH_SPEED_TRAIN("high_speed_train", R.drawable.ic_metro_station_popup, R.drawable.metro_station_plex_icon),
    LONG_DISTANCE_TRAIN("long_distance_train", R.drawable.ic_metro_station_popup, R.drawable.metro_station_plex_icon),
    TRAM("tram", R.drawable.ic_metro_station_popup, R.drawable.metro_station_plex_icon),
    SUBWAY("subway", R.drawable.ic_metro_station_popup, R.drawable.metro_station_plex_icon),
    GENERIC_PUBLIC_TRANSIT_FALLBACK("public_transit", R.drawable.ic_bus_station_popup_icon, R.drawable.general_plex_icon),

    /** The collapsed middle of a shortened leg list. */
    ELLIPSIZE("ellipsize", R.drawable.general_plex_icon, R.drawable.general_plex_icon);

    val isPublicTransit: Boolean
        get() = this == GENERIC_PUBLIC_TRANSIT_FALLBACK || isPublicTransportLeg()

    companion object {
        /** The leg type of a type string, or null for a missing or unknown one. */
        @JvmStatic
        fun fromType(type: String?): MultiLegType? = entries.firstOrNull { it.type == type }

        @JvmStatic
        fun fromValue(value: String?): MultiLegType? = fromType(value)

        @JvmStatic
        fun fromLegType(legType: String?): MultiLegType? = fromType(legType)

        /** Maps a GTFS route_type (0 tram, 1 subway, 2 rail, 3 bus, ...) to a leg type; other kinds of transit are generic. */
        @JvmStatic
        fun fromRouteType(routeType: Int?): MultiLegType? = when (routeType) {
            null -> null
            0, 5 -> TRAM
            1, 12 -> SUBWAY
            2 -> TRAIN
            3, 11 -> BUS
            else -> GENERIC_PUBLIC_TRANSIT_FALLBACK
        }

        @JvmStatic
        @DrawableRes
        fun getDefaultImageId(): Int = R.drawable.general_plex_icon
    }
}
