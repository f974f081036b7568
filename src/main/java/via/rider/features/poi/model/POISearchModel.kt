/*
 * Holds one point-of-interest search entry: a title, coordinates and optional uuid, place type,
 * drawable icon resource and address. It can be built by Jackson through the annotated constructor
 * and is Java-serializable.
 */
package via.rider.features.poi.model

import androidx.annotation.DrawableRes
import androidx.compose.runtime.internal.StabilityInferred
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.location.ViaLatLng

@StabilityInferred(parameters = 0)
data class POISearchModel
/**
 * The JSON key "placeType" binds to poiPlaceType, and Kotlin callers may leave out address, which
 * then defaults to null.
 */
@JsonCreator
constructor(
    @JsonProperty("uuid") val uuid: String?,
    @JsonProperty("title") val title: String,
    @JsonProperty("latLng") val latLng: ViaLatLng,
    @JsonProperty("placeType") val poiPlaceType: String?,
    @JsonProperty("iconResource") @DrawableRes val iconResource: Int?,
    @JsonProperty("address") val address: String? = null,
) : Serializable
