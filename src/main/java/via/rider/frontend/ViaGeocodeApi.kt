/*
 * Declares the Retrofit POST calls of the backend geocoding service, covering address lookup,
 * place lookup, search, walking directions and road snapping. Bodies are typed Any, so the
 * configured converter serializes whatever object is passed. No request goes out until the
 * returned Call is executed or enqueued.
 */
package via.rider.frontend

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import via.rider.frontend.response.GoogleSnapToRoadResponse
import via.rider.frontend.response.geocode.address_of_location.AddressOfLocationResponse
import via.rider.frontend.response.geocode.location_of_place.LocationOfPlaceResponse
import via.rider.frontend.response.geocode.search.SearchResponse
import via.rider.frontend.response.geocode.walking_directions_by_locations.WalkingDirectionsByLocationsResponse

/** The rider backend's geocoding service, which calls the map provider on the app's behalf. */
interface ViaGeocodeApi {
    /**
     * A leading slash makes the path absolute, so Retrofit keeps only the host of the base URL and
     * drops any path on it.
     */
    @POST("/geocoding-service/address-of-location")
    fun getAddressOfLocation(@Body body: Any): Call<AddressOfLocationResponse>

    @POST("/geocoding-service/location-of-place")
    fun getLocationOfPlace(@Body body: Any): Call<LocationOfPlaceResponse>

    @POST("/geocoding-service/search")
    fun search(@Body body: Any): Call<SearchResponse>

    @POST("/geocoding-service/walking-directions-by-locations")
    fun getWalkingDirections(@Body body: Any): Call<WalkingDirectionsByLocationsResponse>

    @POST("/geocoding-service/snap-to-road")
    fun snapToRoad(@Body body: Any): Call<GoogleSnapToRoadResponse>
}
