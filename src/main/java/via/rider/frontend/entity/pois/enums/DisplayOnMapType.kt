/*
 * Shows an icon, an icon with its title, or nothing on the map.
 */
package via.rider.frontend.entity.pois.enums


enum class DisplayOnMapType {
    DISPLAY_ICON_ONLY,
    DISPLAY_ICON_AND_TITLE,
    DO_NOT_DISPLAY
}
