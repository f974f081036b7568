/*
 * Three ways to match: exact equality, containment or prefix.
 */
package via.rider.frontend.entity.pois.enums


enum class MatchMethod {
    EQUAL,
    CONTAINS,
    STARTS_WITH
}
