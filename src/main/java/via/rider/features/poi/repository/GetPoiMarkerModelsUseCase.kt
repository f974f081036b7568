/*
 * Turns trip state machine events into lists of point-of-interest map elements for the current
 * camera view. Each dispatched event is stored in a state flow, filtered by the enabled flag,
 * debounced, and then swapped for the camera bounds and zoom read from mapCallback. mapLatest then
 * runs getPoisByBounds, which picks the page size, clustering and hub filter from the zoom, asks
 * the repository and maps each result. The output is shared eagerly with a replay of one, so late
 * collectors get the latest container.
 */
package via.rider.features.poi.repository

import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import via.rider.ViaRiderApplication
import via.rider.common.tryValues
import via.rider.common.validValues
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.poi.di.PoiEntryPoint
import via.rider.features.poi.mapper.PoiIdentifiableMapper
import via.rider.features.poi.mapper.PoiMapElementMapper
import via.rider.features.poi.model.PoiBounds
import via.rider.frontend.entity.pois.enums.DisplayOnMapType
import via.rider.infra.exception.ExceptionHandlerWrapper
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.viewmodel.MapViewModel
import via.statemachine.Event
import via.statemachine.interfaces.Cancelable

/**
 * Single shared instance: the constructor is private and instance is created lazily on first
 * access.
 */
class GetPoiMarkerModelsUseCase private constructor(
    private val featureToggleRepository: LocalFeatureToggleRepository
) {
    /**
     * Checked per event inside the filter, so turning this on does not replay an event that was
     * dropped earlier. Only a later, different event starts a fetch.
     */
    var enabled = false

    private val placeTypeProvider: PoiTypesLocalRepository = PoiEntryPoint.resolve().poiRepositoryProvider
    private val poiRepository: PoiRepository = PoiEntryPoint.resolve().poiRepository
    private val homeSearchHelper = PoiEntryPoint.resolve().homeSearchUseCase

    private val tripStateMachine: TripStateMachine

    private var stateSubscription: Cancelable? = null

    /**
     * Because this is a StateFlow, setting a value equal to the current one emits nothing, so a
     * repeated equal event does not trigger a refetch.
     */
    private val eventFlow = MutableStateFlow<Event<*>?>(null)

    /**
     * Must be assigned before an enabled event gets past the debounce, because the map step reads
     * it.
     */
    lateinit var mapCallback: MapViewModel.MapCameraState

    val mapElementsFlow: Flow<MapElementsModelsContainer>

    companion object {
        private val instanceHolder = lazy { createInstance() }
        val instance: GetPoiMarkerModelsUseCase get() = instanceHolder.value

        private fun createInstance(): GetPoiMarkerModelsUseCase {
            val featureToggleRepository =
                RepositoriesContainer.getInstance().featureToggleRepository

            return GetPoiMarkerModelsUseCase(
                featureToggleRepository
            )
        }

        private val logger: ViaLogger = ViaLogger.getLogger(GetPoiMarkerModelsUseCase::class.java)
    }

    init {
        tripStateMachine = TripStateMachine.getInstance()
        // Every event dispatched by the trip state machine is forwarded here. The subscription is
        // kept in stateSubscription.
        stateSubscription = tripStateMachine.subscribeToEventDispatched { event: Event<*> ->
            logger.debug("Received Event ${event.javaClass}")
            emitEvent(event)
        }

        mapElementsFlow = eventFlow
            .filter { event -> event != null && enabled }
            .catch { e ->
                ExceptionHandlerWrapper.getInstance().logException(e)
            }
            .onEach { event ->
                logger.verbose("Processing Event ${event?.javaClass}")
            }
            .debounce(150L)
            .map {
                // The camera is read after the 150 ms debounce, so a burst of events leads to a
                // single fetch for wherever the camera is at that moment.
                Pair(mapCallback.bounds, mapCallback.zoomLevel)
            }
            .flowOn(Dispatchers.Default)
            .mapLatest { (bounds, zoom) ->
                getPoisByBounds(bounds, zoom)
            }
            .flowOn(GlobalScope.coroutineContext)
            .onStart {
                // Emitting an empty container first means the replay cache holds a value even
                // before any fetch has finished.
                emit(MapElementsModelsContainer())
            }
            .catch { e ->
                logger.warning("alexxx Error fetching POIs", e)
            }.shareIn(
                GlobalScope,
                SharingStarted.Eagerly,
                1)
    }

    /**
     * Public entry point, so callers outside the state machine can also request a refresh.
     */
    fun emitEvent(event: Event<*>) {
        eventFlow.value = event
    }

    /**
     * For example, zoom 10 filters to the NON_HUB server name, while zoom 12 and above sends no
     * hub filter.
     */
    private fun getHubTypeFilter(zoomLevel: Float): String? {
        return if (zoomLevel >= 12f)
            null
        else
            HubType.NON_HUB.serverName
    }

    /**
     * For example, zoom 13 gives 50, zoom 16 gives 20, and zoom 10 or 18 falls into the else
     * branch and gives 100.
     */
    private fun getPoiLimitForZoom(zoomLevel: Float): Int {
        return when {
            zoomLevel >= 12f && zoomLevel < 14f -> {
                50
            }
            // Limit 50 POI per zoom level below 15, top 50 will displayed
            zoomLevel >= 14f && zoomLevel < 15f -> {
                50
            }

            // Limit 20 POI per zoom level below 17, top 20 will displayed
            zoomLevel >= 15f && zoomLevel < 17f -> {
                20
            }

            else -> {
                100
            }
        }
    }

    /**
     * Used as minItemsForGeoClustering: zoom 12 up to but not including 15 sends 2, and every
     * other zoom sends null.
     */
    private fun getPageForZoom(zoomLevel: Float): Int? {
        return when {
            zoomLevel >= 12f && zoomLevel < 15f -> {
                2
            }

            else -> {
                null
            }
        }
    }

    /**
     * Returns an empty container when the overlay toggle is off, when no categories or types are
     * known, or when the server returns no objects. A failed request falls back to the last shared
     * value.
     */
    private suspend fun getPoisByBounds(
        latLngBounds: LatLngBounds,
        zoomLevel: Float
    ) : MapElementsModelsContainer {
        logger.verbose("POIViewModel - getPoisByBounds")
        if (!featureToggleRepository.isShowPoiOverlay) {
            logger.verbose("Fetching POIs is Disabled")
            return MapElementsModelsContainer()
        }
        val bounds = PoiBounds.fromLatLngBounds(latLngBounds).value

        logger.debug("Trying to fetch POIs by map bounds {$bounds}")

        // The zoom decides which place types are requested, and locationCategories supplies the
        // map the element mapper needs.
        val poiTypes = placeTypeProvider.getPlaceTypes(zoomLevel)
        val poiTypesMap = placeTypeProvider.locationCategories

        val poiLimit = getPoiLimitForZoom(zoomLevel)

        if (poiTypesMap.isEmpty()) {
            logger.verbose("No POI Types Received, so skipping POI Request")
            return MapElementsModelsContainer()
        }

        if (poiTypes.isEmpty()) {
            logger.verbose("No POI Types found for zoomLevel $zoomLevel, so skipping POI Request")
            return MapElementsModelsContainer()
        }

        logger.debug("Fetching POIs for types: ${poiTypes.joinToString { it.typeId }}")

        val poiElements = try {
            val poiResponse = poiRepository.getPOIsByBounds(
                locale = LocaleUtils.getLocale(ViaRiderApplication.getInstance()),
                minItemsForGeoClustering = getPageForZoom(zoomLevel),
                boundingBox = bounds,
                pageSize = poiLimit,
                objectTypeNames = poiTypes.map { it.typeId },
                hubType = getHubTypeFilter(zoomLevel)
            )

            poiResponse.poiObjects?.let { poiObjects ->
                poiObjects.map {
                    // Each item is mapped inside runCatching, so a throwing item becomes a failed
                    // Result and does not abort mapping of the rest.
                    runCatching {
                        // Icon-only objects become full map element models that use the category
                        // map. All other objects become identifiable models only.
                        if (it.objectData?.displayOnMap == DisplayOnMapType.DISPLAY_ICON_ONLY.toString()) {
                            PoiMapElementMapper.toMapElementModel(
                                it,
                                null,
                                poiTypesMap,
                                homeSearchHelper.isLocationCategoriesEnabled()
                            )
                        } else {
                            PoiIdentifiableMapper.toIdentifiableModel(it)
                        }
                    }
                }.tryValues()?.validValues() ?: emptyList()
            } ?: emptyList()
        } catch (e: Exception) {
            // The shared flow replays its one cached value, so firstOrNull returns that value
            // instead of waiting for a new fetch.
            ExceptionHandlerWrapper.getInstance().logException(e)
            // On failure, keep showing the last emitted elements
            mapElementsFlow.firstOrNull()?.models ?: emptyList()
        }

        logger.info("Emitting State with New MapElements (${poiElements.size})")
        // The new container goes downstream through mapLatest into the shared flow.
        return MapElementsModelsContainer(poiElements)
    }
}
