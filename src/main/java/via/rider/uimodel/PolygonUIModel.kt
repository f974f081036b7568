/*
 * Describes how service-zone polygons, holes, polylines and excluded polygons are drawn on the
 * map. Colors are stored as resource IDs and resolved to color ints through a Context by the
 * getters. Defaults give a dimmed fill, border colors, a configured border width, visibility and
 * out-of-zone status.
 */
package via.rider.uimodel

import android.content.Context

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import hinwech.neumunster.R

import via.rider.features.polygons.GeoPoint
import via.rider.frontend.entity.location.ServicePolyline
import via.rider.managers.ConfigManager
import via.rider.statemachine.payload.InZone
import via.rider.statemachine.payload.InZoneStatus
import via.rider.statemachine.payload.OutOfZone

data class PolygonUIModel(
    val polygons: List<List<GeoPoint>> = emptyList(),
    val holes: List<List<GeoPoint>> = emptyList(),
    val polylines: List<ServicePolyline> = emptyList(),
    val excludedPolygons: List<List<GeoPoint>> = emptyList(),
    @ColorRes
    val colorPolygonFill: Int = R.color.colorDimMap,
    @ColorRes
    val colorPolyline: Int = R.color.dim_map_border_color,
    @ColorRes
    val colorExcludedPolygons: Int = R.color.colorOutOfZoneBorder,
    val polylineWidth: Float = ConfigManager.LocationConfigs.getPolygonBorderWidth(),
    val isVisible: Boolean = true,
    val inZoneStatus: InZoneStatus = OutOfZone
){

    /**
     * Returns the resource ID, not a resolved color; getPolygonFillColor gives the color int.
     */
    fun getPolygonFillColorRes() = colorPolygonFill

    @ColorInt
    fun getPolygonFillColor(context: Context): Int = ContextCompat.getColor(context, colorPolygonFill)

    fun getPolylineColorRes() = colorPolyline

    @ColorInt
    fun getPolylineColor(context: Context): Int = ContextCompat.getColor(context, colorPolyline)

    @ColorInt
    fun getExcludedPolygonsColor(context: Context): Int = ContextCompat.getColor(context, colorExcludedPolygons)

    /**
     * True only for InZone; OutOfZone or any other status gives false.
     */
    val isInZone get() = inZoneStatus is InZone
}
