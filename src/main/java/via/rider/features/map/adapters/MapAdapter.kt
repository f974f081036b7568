package via.rider.features.map.adapters

/** Draws one kind of map model as a map element (marker, polyline...) and keeps it up to date. */
interface MapAdapter<Model, Element> {
    /** Adds the element for the model to the map; null when nothing could be drawn. */
    fun add(model: Model): Element?

    /** Brings an element already on the map in line with the model. */
    fun update(model: Model, existingElement: Element): Element? = updateMarker(model, existingElement)

    fun updateMarker(model: Model, existingElement: Element): Element? = existingElement

    /** Whether the element on the map can be kept and updated for the model instead of being redrawn. */
    fun matches(model: Model, marker: Element): Boolean = true

    /** True when the click was consumed. */
    fun onClick(model: Model, marker: Element): Boolean = onMarkerClick(model, marker)

    fun onMarkerClick(model: Model, marker: Element): Boolean = false
}
