/*
 * Wraps the callback-based POI types request as a suspend call and maps server POI types to
 * PlaceTypeConfiguration with one shared mapper. The request carries the app context's locale and
 * the optional sub-service id. The response listener receives both the continuation and this
 * repository.
 */
package via.rider.features.poi.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine
import via.rider.features.poi.entity.PlaceTypeConfiguration
import via.rider.features.poi.mapper.PlaceTypeConfigMapper
import via.rider.frontend.request.poi.PoiTypesRequest
import via.rider.frontend.response.poi.GetPoiTypesResponse
import via.rider.infra.utils.LocaleUtils

/** Fetches the POI place types from the server as suspend calls. */
class PoiTypesRepository @Inject constructor(@ApplicationContext private val context: Context) {
    private val mapper = PlaceTypeConfigMapper()

    /** Throws the APIError of a failed request. */
    suspend fun fetchPoiTypes(subServiceId: String?): List<PlaceTypeConfiguration> =
        suspendCancellableCoroutine { continuation ->
            PoiTypesRequest(
                LocaleUtils.getLocale(context),
                subServiceId,
                PoiTypesResponseListener<Unit>(continuation, this),
                PoiTypesErrorListener(continuation),
            ).send()
        }

    /**
     * A response without a POI list yields an empty list instead of failing.
     */
    fun toPlaceTypeConfigurations(response: GetPoiTypesResponse): List<PlaceTypeConfiguration> =
        response.poiTypes.orEmpty().map(mapper::toConfiguration)
}
