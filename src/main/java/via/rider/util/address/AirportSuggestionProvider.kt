/*
 * Builds the airport and manual-whitelist suggestions for the current city from the service-area
 * polygons. While no manual address selection is pending in the map activity state, each
 * whitelisted polygon of the current city becomes a suggestion placed at its first vertex. That
 * vertex must pass the caller's visibility test and lie between 300 m and 50 km from the origin,
 * or from the device location. The origin must also lie outside the polygon. The result is a new
 * list in polygon order, empty when nothing qualifies.
 */
package via.rider.util.address

import android.location.Location
import android.text.TextUtils
import com.google.maps.android.PolyUtil
import via.rider.AppComponent
import via.rider.features.city.CityManagerProvider
import via.rider.features.polygons.GeoPoint
import via.rider.features.service_area.model.ServiceArea
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate
import via.rider.frontend.entity.location.CityInfo
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.CameraChangeCallback
import via.rider.model.SerializableAddress
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.viewmodel.mapactivity.entities.LocationResolution
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection

object AirportSuggestionProvider {
    private val logger = ViaLogger.getLogger(AirportSuggestionProvider::class.java)

    /**
     * Bounds in meters for the distance test; both are exclusive, so a suggestion exactly 300 m or
     * 50,000 m away is dropped.
     */
    private const val MIN_DISTANCE_IN_METERS = 300
    private const val MAX_DISTANCE_IN_METERS = 50_000

    /**
     * cityInfo defaults to the city that is current at call time; when it is null, no polygon
     * qualifies and the list is empty.
     */
    @JvmStatic
    fun buildAirportSuggestions(
        serviceAreaMatcher: CameraChangeCallback,
        currentLocation: Location?,
        originLocation: ViaLatLng?,
        polygonsUpdateDelegate: PolygonsUpdateDelegate,
        cityInfo: CityInfo? = CityManagerProvider.getInstance().getCurrentCityInfo(),
    ): ArrayList<SerializableSuggestion> {
        val airports = ArrayList<SerializableSuggestion>()

        // One Location is reused for every polygon; its coordinates are overwritten just before
        // each distance check.
        val airportLocation = Location("")
        val sessionManager = AppComponent.getInstance().getMapActivityState()
        val locationSelection: UserLocationSelection? = sessionManager.getOriginSelection()
        val resolution = locationSelection?.locationResolution

        // These hold the first vertex of the polygon being checked; 0.0 marks a polygon with no
        // vertices.
        var airportLatitude = 0.0
        var airportLongitude = 0.0
        // Check if user picked manual address
        val pendingManualAddress = resolution as? LocationResolution.PendingManualAddressSelection

        // A null service-area value or an empty polygon list yields an empty result.
        val serviceAreaValue: ServiceArea? = polygonsUpdateDelegate.getServiceAreaState().value
        val polygons = serviceAreaValue?.polygonList

        // No suggestions while a manual address selection is pending
        if (!polygons.isNullOrEmpty() && pendingManualAddress == null) {
            for (polygon in polygons) {
                if (polygon.isManualWhitelistSelection && cityInfo != null) {
                    val polygonCityId = polygon.cityId

                    // Only show manual whitelist selection for current city
                    val cityId = cityInfo.cityId
                    // A null city id on the current city matches no polygon.
                    if (cityId != null && polygonCityId == cityId) {
                        val name = polygon.label
                        if (polygon.latLngList.isNotEmpty()) {
                            airportLatitude = polygon.latLngList[0].latitude
                            airportLongitude = polygon.latLngList[0].longitude
                        } else {
                            airportLatitude = 0.0
                            airportLongitude = 0.0
                        }
                        // A polygon is skipped if either coordinate of its first vertex is exactly
                        // 0.0 or if its label is empty.
                        if (airportLatitude != 0.0 && airportLongitude != 0.0 && !TextUtils.isEmpty(name)) {
                            val point = GeoPoint(airportLatitude, airportLongitude)
                            // The first vertex must pass the caller's visibility test before any
                            // distance is measured.
                            val isInside = serviceAreaMatcher.shouldShowLocation(point)
                            if (isInside) {
                                airportLocation.latitude = airportLatitude
                                airportLocation.longitude = airportLongitude
                                // only display airport if distance is less than 50km and more than 300m
                                if (isWithinDistance(
                                        currentLocation,
                                        airportLocation,
                                        MIN_DISTANCE_IN_METERS,
                                        MAX_DISTANCE_IN_METERS,
                                        originLocation
                                    ) && originLocation != null && !PolyUtil.containsLocation(
                                        originLocation.googleStyleLatLng,
                                        polygon.latLngList,
                                        false
                                    )
                                ) {
                                    // This is reached only when the origin is non-null and lies
                                    // outside the polygon by PolyUtil's non-geodesic test, so an
                                    // origin already inside the area gets no suggestion for that
                                    // area.
                                    val airportResult = SerializableAddress(
                                        airportLatitude,
                                        airportLongitude,
                                        name
                                    ).let { SerializableSuggestion(it) }
                                    // Airport polygons and other whitelisted polygons differ only
                                    // in the suggestion type.
                                    if (polygon.isAirport) {
                                        airportResult.suggestionType =
                                            SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
                                    } else {
                                        airportResult.suggestionType =
                                            SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT
                                    }
                                    airports.add(airportResult)
                                }
                                // Logs the running total once for each polygon that passed the
                                // visibility test.
                                logger.debug("AirportSuggestions: 5. suggestions: ${airports.size}")
                            }
                        }
                    }
                }
            }
        }
        return airports
    }

    /**
     * Measures from originLocation when it is given, otherwise from currentLocationFallback, and
     * returns false when neither exists. For example, 299 m or 50,001 m gives false, while 1,200 m
     * gives true.
     */
    private fun isWithinDistance(
        currentLocationFallback: Location?,
        suggestionLocation: Location,
        minDistanceInMeters: Int,
        maxDistanceInMeters: Int,
        originLocation: ViaLatLng?,
    ): Boolean {
        // Attempt to use originLocation if it exists
        val originLocationLocation = originLocation?.let {
            Location("").apply {
                latitude = it.lat
                longitude = it.lng
            }
        }

        val effectiveCurrentLocation = originLocationLocation ?: currentLocationFallback
        // distanceTo returns meters as a Float, which is compared against the integer bounds.
        val distance = effectiveCurrentLocation?.distanceTo(suggestionLocation) ?: return false
        return distance > minDistanceInMeters && distance < maxDistanceInMeters
    }
}
