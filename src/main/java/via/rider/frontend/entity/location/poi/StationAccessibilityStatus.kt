/*
 * Full, partial, none or unknown accessibility of a station.
 */
package via.rider.frontend.entity.location.poi


enum class StationAccessibilityStatus {
    ACCESSIBLE,
    PARTIAL_ACCESSIBILITY,
    NO_ACCESSIBILITY,
    UNKNOWN
}
