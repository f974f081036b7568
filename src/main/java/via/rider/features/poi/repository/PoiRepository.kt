/*
 * Wraps three callback-based POI requests as suspend functions and keeps what they return for
 * later lookup: details by UUID, search within a bounding box, and search by text query. Each
 * function builds a response listener and an error listener around the same continuation, sends
 * the request and suspends until one of them resumes it. On success, cachePois maps every returned
 * POI to a PoiEntity and stores it in a 100-entry LRU cache keyed by ViaLatLng and also in
 * PoiDataRepository's shared map keyed by its latLng. getCachedPoi reads only the LRU cache, so it
 * finds a POI only after one of the three requests has returned it.
 */
package via.rider.features.poi.repository

import androidx.collection.LruCache
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.suspendCoroutine
import via.rider.features.poi.di.PoiEntryPoint
import via.rider.features.poi.mapper.PoiEntityMapper
import via.rider.features.subservices.usecase.ResolveSubServicesUseCase
import via.rider.frontend.entity.location.LatLngConverter
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.pois.enums.MatchMethod
import via.rider.frontend.entity.pois.enums.POIProjectionType
import via.rider.frontend.request.poi.PoiDetailsRequestFactory
import via.rider.frontend.request.poi.PoiSearchRequest
import via.rider.frontend.response.poi.GetPoiResponse
import via.rider.repository.PoiDataRepository
import via.rider.repository.entities.PoiEntity

@Singleton
class PoiRepository @Inject constructor(private val getSelectedSubServiceOrAllSubServices: ResolveSubServicesUseCase) {
    // Maps the returned POIs to entities and caches each one by its location.
    private fun cachePois(poiResponse: GetPoiResponse) {
        // A null poiObjects list skips caching entirely, and getPoiTypes is called again for each
        // POI that is mapped.
        poiResponse.poiObjects?.map { poi ->
            PoiEntityMapper.toPoiEntity(
                poi,
                PoiEntryPoint.resolve().poiRepositoryProvider.getPoiTypes()
            )
        }?.forEach {
            // The same entity goes into two stores under differently typed keys, and a later put
            // for an equal location replaces the earlier entry.
            poiCache.put(LatLngConverter.toViaLatLng(it.latLng), it)
            PoiDataRepository.mapPoiEntities[it.latLng] = it
        }
    }

    /**
     * Each entry counts as one, so once 100 locations are held, adding another evicts the least
     * recently used one.
     */
    private val poiCache: LruCache<ViaLatLng, PoiEntity> = LruCache(100)

    suspend fun getPOIDetails(
        objectUUID: String?,
        locale: String
    ): GetPoiResponse = suspendCoroutine<GetPoiResponse> { continuation ->
        PoiDetailsRequestFactory.ProviderFactory.createPoiDetailsRequest(
            POIProjectionType.FULL,
            locale,
            null,
            objectUUID,
            PoiDetailsResponseListener(continuation),
            PoiDetailsErrorListener(continuation)
        ).send()
    }.also {
        // Runs only when the request succeeded; an APIError thrown out of the suspension skips
        // caching and reaches the caller.
        cachePois(it)
    }

    /**
     * Sub-services are resolved anew on every call, so each search uses the selection current at
     * send time.
     */
    suspend fun getPOIsByBounds(
        locale: String,
        minItemsForGeoClustering: Int?,
        boundingBox: String,
        pageSize: Int,
        objectTypeNames: List<String>,
        hubType: String?,
    ):GetPoiResponse = suspendCoroutine<GetPoiResponse> { continuation ->
        PoiSearchRequest.PoiSearchRequestFactory.createPoiRequestForMap(
            POIProjectionType.FULL,
            locale,
            minItemsForGeoClustering,
            boundingBox,
            hubType,
            pageSize,
            objectTypeNames,
            getSelectedSubServiceOrAllSubServices.resolveSubServices(),
            MatchMethod.EQUAL.toString(),
            PoiBoundsResponseListener(continuation),
            PoiBoundsErrorListener(continuation)
        ).send()
    }.also {
        cachePois(it)
    }

    /**
     * objectTypeNames defaults to an empty list, and a null userLocation sends no location query.
     */
    suspend fun getPOIsByQuery(
        locale: String,
        pageSize: Int,
        pageNumber: Int,
        query: List<String>,
        userLocation: ViaLatLng?,
        objectTypeNames: List<String> = emptyList(),
    ): GetPoiResponse = suspendCoroutine<GetPoiResponse> { continuation ->
        PoiSearchRequest.PoiSearchRequestFactory.createPoiRequestForSearch(
            POIProjectionType.FULL,
            locale,
            pageSize,
            pageNumber,
            query,
            objectTypeNames,
            getSelectedSubServiceOrAllSubServices.resolveSubServices(),
            MatchMethod.EQUAL.toString(),
            userLocation?.toQuery(),
            PoiQueryResponseListener(continuation),
            PoiQueryErrorListener(continuation)
        ).send()
    }.also {
        cachePois(it)
    }

    /**
     * Returns null when the location was never cached or has been evicted; a hit also marks that
     * entry as most recently used.
     */
    fun getCachedPoi(latLng: ViaLatLng): PoiEntity? {
        return poiCache.get(latLng)
    }
}
