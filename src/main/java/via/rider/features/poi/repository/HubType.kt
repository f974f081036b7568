package via.rider.features.poi.repository

/** Whether a place is a transit hub, by the name the server uses for it. */
enum class HubType(val serverName: String) {
    HUB("hub"),
    NON_HUB("non_hub"),
}
