/*
 * Stores one passenger-types response per city under a key built from the city id, plus one shared
 * passenger count.
 */
package via.rider.repository

import android.content.Context
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.repository.BaseRepository

/** The passenger and item (plus-one) types of each city, and the passenger count being booked. */
class PlusOneTypeRepository(context: Context) : BaseRepository(context, "via.rider.repository.PLUS_ONE_TYPES") {

    /**
     * Reads 1 until a count is set.
     */
    var passengerCount: Int
        get() = getInt(KEY_PASSENGER_COUNT, 1)
        set(value) = setInt(KEY_PASSENGER_COUNT, value)

    /**
     * A null city id builds the key "plus_one_types_null", so it gets its own slot like any city.
     */
    fun getPlusOneTypes(cityId: Long?): GetPassengersTypesResponse? =
        getObject(KEY_TYPES_PREFIX + cityId, GetPassengersTypesResponse::class.java)

    fun savePlusOneTypes(cityId: Long?, response: GetPassengersTypesResponse?) = saveObject(KEY_TYPES_PREFIX + cityId, response)

    fun clearPlusOneTypes(cityId: Long?) = remove(KEY_TYPES_PREFIX + cityId)

    private companion object {
        const val KEY_PASSENGER_COUNT = "passenger_count"
        const val KEY_TYPES_PREFIX = "plus_one_types_"
    }
}
