/*
 * Direction of a map zoom step, with NONE for no change.
 */
package via.rider.model

enum class MapZoomChange {
    NONE,
    ZOOM_IN,
    ZOOM_OUT,
}
