/*
 * Given the pickup point, rebuilds the destination areas the map shows and passes an updated
 * PolygonUiModel to the caller's callback. It resolves the city service area and picks the origin
 * polygons nearest the point. It then asks which destinations those origins allow and stores the
 * matching polygons in the delegate as permittedAreas, with the origins' excluded destinations
 * stored as serviceZonePolygons. LocationInPermittedZoneCheck reads these same two lists, so a
 * check that shares the delegate reflects the last completed invoke.
 */
package via.rider.features.service_area.usecase

import kotlinx.coroutines.flow.MutableStateFlow
import via.rider.features.polygons.DestinationPolygonsUseCase
import via.rider.features.polygons.GeoPoint
import via.rider.features.polygons.GeoPolygon
import via.rider.features.polygons.PolygonSelector
import via.rider.features.service_area.ServiceAreaUtils
import via.rider.features.service_area.model.ServiceArea
import via.rider.features.service_area.model.ServicePolygon
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.infra.logging.ViaLogger
import via.rider.uimodel.PolygonUiModel
import via.rider.util.ServiceAreaDebugger

/**
 * Invoke to return the view only the relevant polygons based on pick up location.
 * The permitted zones rendered to the view are stored separately in the delegate
 * and merged at each invoke.
 */
class UpdatePolygonBlockerByOriginLocationUseCase(
    private val getCityServiceAreaUseCase: GetCityServiceAreaUseCase,
    private val getOriginPolygonsUseCase: PolygonSelector,
    private val getDestinationPolygonsUseCase: DestinationPolygonsUseCase,
    private val mergePolygonsUseCase: ServiceAreaPolygonUnion,
    private val polygonsUpdateDelegate: PolygonsUpdateDelegate
) : PolygonsUpdateDelegate by polygonsUpdateDelegate,
    suspend (
        GeoPoint, PolygonUiModel, MutableMap<Set<Int>, List<List<GeoPoint>>>,
        (PolygonUiModel) -> Unit
    ) -> Unit {
    override suspend fun invoke(
        originLocation: GeoPoint,
        currentPolygonsUiModel: PolygonUiModel, allowedDestinationsByIdCache: MutableMap<Set<Int>, List<List<GeoPoint>>>,
        updateCallback: (PolygonUiModel) -> Unit
    ) {
        val serviceArea = serviceAreaFlow.value
        // Returns before any work, and without calling the callback, when no service area is
        // cached or its permission map is null or empty. The current UI model is left unchanged.
        if ((serviceArea?.polygonGlobalSettings?.polygonPermissionsMap?.isEmpty()
                ?: true)
        ) return
        val cachedServiceArea = serviceAreaFlow.value
        // A null city service area is logged, and let turns the call into a Unit return. An empty
        // polygon list aborts in the same way, so the callback runs only after both checks pass.
        val cityServiceArea = getCityServiceAreaUseCase() ?: return LOGGER.warning("no service area; aborting").let { }

        if(cityServiceArea.cityPolygons.isEmpty()) {
            LOGGER.warning("no polygons; aborting")
            return
        }
        val originPolygons : List<GeoPolygon> = getOriginPolygonsUseCase.findNearestPolygon(
            GeoPoint(
                originLocation.latitude,
                originLocation.longitude
            ), cityServiceArea
        )

        val destinationPolygons = getDestinationPolygonsUseCase.getDestinationPolygons(originPolygons, cityServiceArea.cityPolygons)
        // Destination polygons are matched by id against the cached service area. Ids not found
        // there are dropped, and a null cached area leaves permittedAreas empty.
        permittedAreas = destinationPolygons.mapNotNull { polygon ->
            cachedServiceArea?.polygonList?.firstOrNull { it.id == polygon.id }
        }
        // Collects `excludedDestinationPolygonIds` from every origin polygon. Duplicates across
        // origins are kept, so the same polygon can appear twice in `serviceZonePolygons`.
        val polygonBlockerRules = originPolygons.map { it.polygonBlockerRules?.excludedDestinationPolygonIds.orEmpty() }
        serviceZonePolygons = polygonBlockerRules.flatten().mapNotNull {destinationId ->

            cachedServiceArea?.polygonList?.firstOrNull {  it.id == destinationId }
        }
        // The merged rings fill the model's holes, and each permitted area also gets a polyline in
        // its own style.
        val updatedHoles = resolveAllowedDestinations(destinationPolygons = permittedAreas, allowedDestinationsByIdCache)
        val updatedPolylines = permittedAreas.map {
            ServicePolyline(it.style, it.latLngList)
        }
        val excludedPolygons = serviceZonePolygons.map { it.latLngList.map(ServiceAreaUtils::toGeoPoint) }
        // copy keeps every other field of the current model; only holes, polylines and
        // excludedPolygons change.
        val updatedUiModel = currentPolygonsUiModel.copy(
            holes = updatedHoles,
            polylines = updatedPolylines,
            excludedPolygons = excludedPolygons
        )
        // The debugger receives the new permitted areas before the callback passes the model on.
        ServiceAreaDebugger.updateServiceAreas(permittedAreas)
        updateCallback(updatedUiModel)
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(UpdatePolygonBlockerByOriginLocationUseCase::class.java)
    }


    /**
     * Merges the non-overlay polygons of [destinationPolygons] into rings.
     * The result is cached in [cache] under the set of ids of all given polygons.
     */
    private fun resolveAllowedDestinations(
        destinationPolygons: List<ServicePolygon>,
        cache: MutableMap<Set<Int>, List<List<GeoPoint>>>
    ): List<List<GeoPoint>> {
        // The key is a set, so the same ids in any order map to one entry: for example, areas [7,
        // 3] reuse the rings stored for [3, 7]. Overlay ids are part of the key even though
        // overlays are left out of the union.
        val identifiers = destinationPolygons.map { it.id }.toSet()
        val cachedHoles = cache[identifiers]
        if (cachedHoles == null) {
            // The union is computed and stored only on a miss, so each id set is merged once per
            // cache map.
            val mergedHoles = mergePolygonsUseCase.unionToRings(
                destinationPolygons.filter {!it.isOverlay}
            )
            cache[identifiers] = mergedHoles
            return mergedHoles
        }
        return cachedHoles
    }

    /**
     * Forwarded to the delegate and exposed as a read-only Map here; invoke fills the mutable map
     * that the caller passes in.
     */
    override val allowedDestinationsByIdCache: Map<Set<Int>, List<List<GeoPoint>>>
        get() = polygonsUpdateDelegate.allowedDestinationsByIdCache

    override val uiModelState: MutableStateFlow<PolygonUiModel?>
        get() = polygonsUpdateDelegate.uiModelState

    override val serviceAreaFlow: MutableStateFlow<ServiceArea?>
        get() = polygonsUpdateDelegate.serviceAreaFlow

    /**
     * Assignments in invoke reach the delegate through this setter, which is how other readers of
     * the delegate see the new lists.
     */
    override var permittedAreas: List<ServicePolygon>
        get() = polygonsUpdateDelegate.permittedAreas
        set(value) {
            polygonsUpdateDelegate.permittedAreas = value
        }

    override var serviceZonePolygons: List<ServicePolygon>
        get() = polygonsUpdateDelegate.serviceZonePolygons
        set(value) {
            polygonsUpdateDelegate.serviceZonePolygons = value
        }
}
