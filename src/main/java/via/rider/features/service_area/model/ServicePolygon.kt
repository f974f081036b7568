/*
 * Holds one service polygon as Jackson maps it: an id, its list of vertices, flags such as airport
 * or overlay, and an optional label, ride supplier, style and subservice names. When a caller
 * leaves out an optional value, the flags default to false, cityId to 0 and the rest to null.
 */
package via.rider.features.service_area.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import via.rider.frontend.entity.location.PolylineStyle
import via.rider.frontend.entity.ride.RideSupplier

/**
 * ServiceArea.originPolygons drops every polygon whose isOverlay is true.
 */
data class ServicePolygon(
    @JsonProperty("id")
    val id: Int,

    @JsonProperty("isManualWhitelistSelection")
    val isManualWhitelistSelection: Boolean = false,

    @JsonProperty("showWalkingMap")
    val showWalkingMap: Boolean = false,

    @field:JsonIgnore
    @param:JsonProperty("latLngList")
    val latLngList: List<LatLng>,

    @JsonProperty("label")
    val label: String? = null,

    @JsonProperty("rideSupplier")
    val rideSupplier: RideSupplier? = null,

    @JsonProperty("cityId")
    val cityId: Long = 0L,

    @JsonProperty("isAirport")
    val isAirport: Boolean = false,

    @JsonProperty("isOverlay")
    val isOverlay: Boolean = false,

    @JsonProperty("style")
    val style: PolylineStyle? = null,

    @JsonProperty("subservices")
    val subservices : List<String>? = null,

    ) : Serializable
