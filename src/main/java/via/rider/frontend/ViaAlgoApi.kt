/*
 * Retrofit interface for three GET endpoints of the geo-objects and place-types service, each
 * returning a Call. Fixed filters are declared as query parameters and everything else goes in a
 * query map. Every call sends an x-via-actor header that defaults to the app's package name.
 */
package via.rider.frontend

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.QueryMap
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.pois.enums.DisplayOnMapType
import via.rider.frontend.response.poi.GetPoiResponse
import via.rider.frontend.response.poi.GetPoiTypesResponse

interface ViaAlgoApi {
    /**
     * Each List or array query value is sent as a repeated key, one per element.
     */
    @GET("/layers/non-snappable-geo-objects/by-geo")
    fun getPois(
        @Query("object_type_names") types: List<String>,
        @Query("search_query") searchQuery: List<String>,
        @Query("object_subservice") subservices: List<String>,
        @Query("display_on_map_multi") displayOnMapMultiType: Array<DisplayOnMapType?>,
        @QueryMap queryParamsGetPOI: Map<String, @JvmSuppressWildcards Any>,
        @Header("x-via-actor") actor: String = Companion.actor,
    ): Call<GetPoiResponse>

    @GET("/layers/non-snappable-geo-objects/by-uuids")
    fun getPoiDetails(
        @QueryMap queryParamsGetPOIsDetails: MutableMap<String, Any>,
        @Header("x-via-actor") actor: String = Companion.actor,
    ): Call<GetPoiResponse>

    @GET("/layers/v2/place-types")
    fun getPoiTypes(
        @QueryMap queryParamsGetPoiTypes: MutableMap<String, Any>,
        @Header("x-via-actor") actor: String = Companion.actor,
    ): Call<GetPoiTypesResponse>

    companion object {
        @JvmStatic
        val actor: String
            get() = ViaRiderApplication.getInstance().packageName
    }
}
