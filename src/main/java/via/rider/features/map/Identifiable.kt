/*
 * Declares the string id that map elements such as RouteSegment expose.
 */
package via.rider.features.map

interface Identifiable {
    val id: String
}
