/*
 * Exposes singleton-scoped polygon repositories and use cases from the Hilt graph to code that is
 * not injected, through a static lookup that Java can also call.
 */
package via.rider.features.service_area.module

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication
import via.rider.features.service_area.repo.polygons.LocalPolygonsRepository
import via.rider.features.service_area.repo.polygons.PolygonsRepository
import via.rider.features.service_area.repo.polygons.RemotePolygonsRepository
import via.rider.features.service_area.usecase.GetPolygonsUseCase
import via.rider.features.service_area.usecase.IsRoutePermittedUseCase
import via.rider.features.splash.usecase.GetAndCachePolygonsUseCase

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ServiceAreaEntryPoint {

	val getPolygonsUseCase: GetPolygonsUseCase
	val getAndCachePolygonsUseCase : GetAndCachePolygonsUseCase
	val localPolygonsRepository : LocalPolygonsRepository
	val remotePolygonsRepository : RemotePolygonsRepository
	val polygonsRepository: PolygonsRepository
	val isRoutePermittedUseCase: IsRoutePermittedUseCase

	companion object ACCESSOR{

		/**
		 * JvmOverloads gives Java a no-argument overload that falls back to
		 * ViaRiderApplication.getInstance(). The context is passed straight to EntryPoints.get, so
		 * it must be an object Hilt can resolve the singleton component from.
		 */
		@JvmStatic
		@JvmOverloads
		fun getInstance(context: Context = ViaRiderApplication.getInstance()): ServiceAreaEntryPoint {
			return EntryPoints.get(
				context,
				ServiceAreaEntryPoint::class.java
			)
		}
	}
}
