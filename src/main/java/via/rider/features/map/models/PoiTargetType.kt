package via.rider.features.map.models

/** Which address a place marker sets when chosen. */
enum class PoiTargetType {
    ORIGIN,
    DESTINATION,
}
