/*
 * Keeps one process-wide live data of the service area, created lazily through the private
 * constructor.
 */
package via.rider.features.service_area.module

import androidx.lifecycle.MutableLiveData
import via.rider.features.service_area.model.ServiceArea
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate

/** The service area last delivered to the map, shared with code outside injection. */
class ServiceAreaModule private constructor() {
    val serviceAreaLiveData = MutableLiveData<ServiceArea?>()

    companion object {
        @get:JvmName("instanceLazy")
        private val instance by lazy { ServiceAreaModule() }

        @JvmStatic
        fun getInstance(): ServiceAreaModule = instance

        @JvmStatic
        fun polygonsUpdateDelegate(): PolygonsUpdateDelegate = PolygonsUpdateDelegateImpl.provide()

        // Reads the live data's current value directly: null before anything is set, and no
        // observation.
        @JvmStatic
        fun getCurrentServiceArea(): ServiceArea? = instance.serviceAreaLiveData.value
    }
}
