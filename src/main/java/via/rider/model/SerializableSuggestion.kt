package via.rider.model

import android.location.Address
import java.io.Serializable
import via.rider.features.poi.model.POISearchModel

/**
 * One row of the address search list. Whatever it came from (a favorite, a history address, a
 * geocoder result or a POI), its place is held as a [SerializableFavorite].
 */
class SerializableSuggestion private constructor(
    val serializableFavorite: SerializableFavorite,
    var suggestionType: SuggestionType,
    val placeId: String? = null,
    val dataSource: String? = null,
    val poiModel: POISearchModel? = null,
    val serializableAddress: SerializableAddress? = null,
) : Serializable {

    constructor(favorite: SerializableFavorite) : this(
        favorite,
        if (favorite.isHeaderForFavorite) SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE else SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT,
    )

    @JvmOverloads
    constructor(serializableAddress: SerializableAddress, addressType: SuggestionType = serializableAddress.suggestionType) : this(
        SerializableFavorite(
            serializableAddress.latitude,
            serializableAddress.longitude,
            serializableAddress.fullAddress,
            FAVORITE_TYPE_NONE,
            serializableAddress.formattedAddress,
            serializableAddress.description,
        ).apply { shortAddress = serializableAddress.city },
        addressType,
        serializableAddress = serializableAddress,
    )

    /** A search prediction carries only its name and place id; its location comes later, from the place lookup. */
    @JvmOverloads
    constructor(address: Address, placeId: String?, dataSource: String? = null) : this(
        SerializableFavorite(
            if (address.hasLatitude()) address.latitude else 0.0,
            if (address.hasLongitude()) address.longitude else 0.0,
            address.getAddressLine(1) ?: address.getAddressLine(0) ?: address.featureName,
            FAVORITE_TYPE_NONE,
            address.getAddressLine(0) ?: address.featureName,
            address.getAddressLine(1),
        ),
        SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT,
        placeId,
        dataSource,
    )

    constructor(poi: POISearchModel) : this(
        SerializableFavorite(poi.latLng.lat, poi.latLng.lng, poi.address, FAVORITE_TYPE_NONE, poi.title, poi.address),
        SuggestionType.SUGGESTION_TYPE_POI_ELEMENT,
        placeId = poi.uuid,
        poiModel = poi,
    )

    private companion object {
        /** Not one of the rider's favorites. */
        const val FAVORITE_TYPE_NONE = -1
    }
}
