/*
 * Process-wide holder of the polygon state behind PolygonsUpdateDelegate. It keeps two state flows
 * (the UI model and the service area), plain lists of service, overlay, permitted and service-zone
 * polygons, and a map of outlines keyed by sets of sub-service ids. The private constructor and
 * the lazy companion instance make every accessor return the same object, so a write through any
 * one of them is seen by all.
 */
package via.rider.features.service_area.module

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import via.rider.features.polygons.GeoPoint
import via.rider.features.service_area.model.ServiceArea
import via.rider.features.service_area.model.ServicePolygon
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate
import via.rider.uimodel.PolygonUiModel

/** Holds the one polygon state of the app; every provider below returns the same instance. */
class PolygonsUpdateDelegateImpl private constructor() : PolygonsUpdateDelegate {
    override val uiModelState = MutableStateFlow<PolygonUiModel?>(null)
    override val serviceAreaFlow = MutableStateFlow<ServiceArea?>(null)
    /**
     * These are plain vars, not flows: readers see a new list only when they read again, and
     * nobody is told when it changes.
     */
    override var servicePolygons: List<ServicePolygon> = emptyList()
    override var overlayPolygons: List<ServicePolygon> = emptyList()
    override var permittedAreas: List<ServicePolygon> = emptyList()
    override var serviceZonePolygons: List<ServicePolygon> = emptyList()

    /** Filled by the polygon blocker as destinations are resolved for an origin. */
    @get:JvmName("polygonsBySubserviceMap")
    val polygonsBySubservice: MutableMap<Set<Int>, List<List<GeoPoint>>> = mutableMapOf()

    /**
     * Returns the mutable map itself, typed as read-only, so later writes to it show through to
     * anyone holding it.
     */
    override fun getPolygonsBySubservice(): Map<Set<Int>, List<List<GeoPoint>>> = polygonsBySubservice

    val analyzedServiceArea: StateFlow<ServiceArea?> get() = serviceAreaFlow

    fun getServiceAreaPolygons(): List<ServicePolygon> = servicePolygons

    /** Areas outside the service area where places are still offered. */
    fun fallbackPolygons(): List<ServicePolygon> = overlayPolygons

    companion object {
        /**
         * The lazy delegate builds the instance on first access, and is thread-safe by default.
         */
        @get:JvmName("instanceLazy")
        private val instance by lazy { PolygonsUpdateDelegateImpl() }

        @JvmStatic
        fun getInstance(): PolygonsUpdateDelegateImpl = instance

        @JvmStatic
        fun provide(): PolygonsUpdateDelegate = instance

        @JvmStatic
        fun provideRepository(): PolygonsUpdateDelegate = instance

        @JvmStatic
        fun provideService(): PolygonsUpdateDelegate = instance

        @JvmStatic
        fun provideServicePolygonRepository(): PolygonsUpdateDelegate = instance

        @JvmStatic
        fun providePolygonsUpdateDelegate(): PolygonsUpdateDelegate = instance
    }
}
