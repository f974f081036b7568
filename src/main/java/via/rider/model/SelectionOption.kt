/*
 * Each case is a singleton data object whose constructor argument is the one string that all three
 * getters return.
 */
package via.rider.model

/** How the rider arrived at a pickup or dropoff point, as reported to analytics. */
sealed class SelectionOption(val analyticsName: String) {
    /**
     * Both getters are aliases of analyticsName, so PoiSelection reads "poi" through any of them.
     */
    val analyticsValue: String get() = analyticsName
    val value: String get() = analyticsName

    data object Default : SelectionOption("default")
    data object DefaultMapZoomLevel : SelectionOption("default map zoom level")
    data object InitialLocation : SelectionOption("initial location")
    data object OnMapSelection : SelectionOption("on map selection")
    data object SuggestionSelection : SelectionOption("suggestion")
    data object PoiSelection : SelectionOption("poi")
    /**
     * Inside SelectionOption, this nested object shadows the package's SearchScreenSelectedType
     * enum, so refer to the enum there by its qualified name.
     */
    data object SearchScreenSelectedType : SelectionOption("search screen")
    data object OutOfZoneResult : SelectionOption("out of zone result")
    data object None : SelectionOption("none")
}
