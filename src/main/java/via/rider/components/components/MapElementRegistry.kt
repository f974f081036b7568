/*
 * Keeps Google Maps elements indexed by the id of the model they draw, along with the last
 * container of models. Callers diff new models against the previous set and then find, replace or
 * drop the matching elements. updateModels computes the diff and stores the new container as the
 * baseline for the next call.
 */
package via.rider.components.components

import com.google.android.gms.maps.model.Marker
import via.rider.features.map.Identifiable
import via.rider.features.map.MapElementsDiff
import via.rider.features.map.MapElementsDiffer
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.MapMarker
import via.rider.features.map.MapPath
import via.rider.features.map.RouteSegment

/**
 * Handles tracking of Google Maps elements (markers and paths) and their models.
 *
 * Keeps track of known model structures and returns diffs based on their differences.
 */
class MapElementRegistry {

    /**
     * Insertion-ordered map keyed by model id; findElementWhere and findMarkerElement return the
     * first match in that order.
     */
    private val elementsById = LinkedHashMap<String, MapElement>()
    private var mapElementsModels = MapElementsModelsContainer()

    fun findElementByModel(element: Identifiable): MapElement? = elementsById[element.id]

    fun putElement(element: MapElement) = elementsById.put(element.id, element)

    fun removeElementByModel(element: Identifiable) = elementsById.remove(element.id)

    fun findElementWhere(condition: (MapElement) -> Boolean): MapElement? =
            elementsById.values.firstOrNull(condition)

    fun findMarkerElement(marker: Marker): MapElement.GoogleMapMarker? =
            elementsById.values.filterIsInstance<MapElement.GoogleMapMarker>().firstOrNull { it.marker.id == marker.id }

    fun updateModels(newMapElementsModels: MapElementsModelsContainer?): MapElementsDiff {
        val newModels = newMapElementsModels ?: MapElementsModelsContainer()
        // Arguments go new first, then old. A null input is diffed as an empty container, and the
        // baseline is replaced only after the diff is computed.
        return MapElementsDiffer.diff(newModels, mapElementsModels).also {
            mapElementsModels = newModels
        }

    }

    fun updateElement(mapElement: MapElement, model: Identifiable) {
        // Each element type casts the model to its own model class, so a model of the wrong kind
        // throws ClassCastException before the map is touched.
        val elementToUpdate = when(mapElement) {
            is MapElement.GoogleMapArc -> mapElement.copy(model = model as RouteSegment)
            is MapElement.GoogleMapMarker -> mapElement.copy(model = model as MapMarker)
            is MapElement.GoogleMapPolyline -> mapElement.copy(model = model as MapPath)
        }

        // The entry is removed under the old model's id before it is put under the new one, so an
        // element whose id changed is not left under both keys.
        removeElementByModel(mapElement.model)
        putElement(elementToUpdate)
    }

}
