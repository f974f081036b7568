package via.rider.statemachine.payload

enum class MapMarkerType {
    POI,
    FAVORITE,
    MERGED_POI,
    UNKNOWN
}
