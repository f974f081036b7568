/*
 * Declares Google Maps web service calls with absolute URLs, so Retrofit ignores the client's base
 * URL for them. Each call takes the API key as a query parameter.
 */
package via.rider.frontend

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import via.rider.frontend.response.GoogleDirectionsResponse
import via.rider.frontend.response.GoogleGeocodeResponse
import via.rider.frontend.response.GoogleGeocodeWebResponse
import via.rider.frontend.response.GooglePlacesResponse
import via.rider.frontend.response.GoogleSnapToRoadResponse

/** Google's map web services, called directly with the app's key when the proxy is off. */
interface GoogleApi {
    /**
     * The fields value is fixed in the URL. Retrofit appends place_id, key and sessiontoken after
     * it and skips any of them that is null.
     */
    @GET("https://maps.googleapis.com/maps/api/place/details/json?fields=geometry,formatted_address,place_id")
    fun getPlaceDetails(@Query("place_id") placeId: String?, @Query("key") key: String?, @Query("sessiontoken") sessionToken: String?): Call<GooglePlacesResponse>

    /**
     * latlng is the coordinates as text, in Google's "lat,lng" form.
     */
    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    fun geocode(@Query("latlng") latLng: String?, @Query("key") key: String?): Call<GoogleGeocodeResponse>

    /**
     * Every parameter is a string, and null ones are left out of the URL.
     */
    @GET("https://maps.googleapis.com/maps/api/place/autocomplete/json")
    fun autocomplete(
        @Query("input") input: String?, @Query("components") components: String?, @Query("radius") radius: String?,
        @Query("location") location: String?, @Query("key") key: String?,
    ): Call<GoogleGeocodeWebResponse>

    /**
     * Walking mode is fixed in the URL. Only the origin, destination and key vary.
     */
    @GET("https://maps.googleapis.com/maps/api/directions/json?mode=walking")
    fun getWalkingDirections(@Query("origin") origin: String?, @Query("destination") destination: String?, @Query("key") key: String?): Call<GoogleDirectionsResponse>

    /**
     * interpolate is sent as true or false. The correlation header is omitted when it is null.
     */
    @GET("https://roads.googleapis.com/v1/snapToRoads")
    fun snapToRoads(
        @Query("path") path: String?, @Query("interpolate") interpolate: Boolean, @Query("key") key: String?,
        @Header("x-correlation-id") correlationId: String?,
    ): Call<GoogleSnapToRoadResponse>
}
