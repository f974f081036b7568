/*
 * Chooses a full or basic projection of point-of-interest data.
 */
package via.rider.frontend.entity.pois.enums


enum class POIProjectionType {
    FULL,
    BASIC
}
