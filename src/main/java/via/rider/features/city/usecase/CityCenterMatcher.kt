package via.rider.features.city.usecase

import javax.inject.Inject
import via.rider.features.city.CityManager
import via.rider.frontend.entity.location.ViaLatLng

/**
 * Use case for checking if a location matches the city's center coordinate
 * 
 * Single Responsibility: One task - checks if a location matches the city center
 * using exact coordinate matching logic.
 */
class CityCenterMatcher @Inject constructor(
    private val cityManager: CityManager
) {
    /**
     * Checks if the provided location matches the city's center coordinate
     * 
     * Uses exact coordinate matching
     * 
     * @param location The location to check
     * @return true if the location matches the city center, false otherwise
     */
    fun isInCity(location: ViaLatLng): Boolean {
        // When cityInfo or its center is null, every location returns false. Only a location equal
        // to the center counts, not other points in the city.
        val cityCenter = cityManager.cityInfo?.cityCenter
        
        // Return true if city center exists and matches the provided location
        // Note: This uses exact equality
        return cityCenter != null && location == cityCenter
    }
}
