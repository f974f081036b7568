/*
 * Declares the four service-area use cases that map code reads and offers two ways to get them.
 * create builds a new PolygonsUseCaseModuleImpl from the given collaborators. fromContext builds
 * nothing and returns the module the application object already holds.
 */
package via.rider.features.service_area.module

import android.content.Context
import via.rider.ViaRiderApplication
import via.rider.features.city.CityRepository
import via.rider.features.map.main.MainMapManager
import via.rider.features.polygons.DestinationPolygonsUseCase
import via.rider.features.polygons.PolygonSelector
import via.rider.features.service_area.usecase.GetCityServiceAreaUseCase
import via.rider.features.service_area.usecase.GetPolygonByLocationUseCase
import via.rider.features.service_area.usecase.LocationInPermittedZoneCheck
import via.rider.features.service_area.usecase.ServiceAreaCameraCalculator
import via.rider.features.service_area.usecase.ServiceAreaPolygonUnion
import via.rider.features.service_area.usecase.UpdatePolygonBlockerByOriginLocationUseCase
import via.rider.features.service_area.viewmodel.PolygonsUpdateDelegate
import via.rider.viewmodel.mapactivity.OriginDestinationUserSelectionRepository

interface PolygonsUseCaseModule {

	val updatePolygonBlockerUseCase: UpdatePolygonBlockerByOriginLocationUseCase
	/**
	 * Named resetUseCase, yet it holds a ServiceAreaPolygonUnion; the Impl hands this same object
	 * to updatePolygonBlockerUseCase as its merge step.
	 */
	val resetUseCase: ServiceAreaPolygonUnion
	/**
	 * Holds the LocationInPermittedZoneCheck; the Impl hands this same instance to
	 * serviceAreaStateUseCase as its permitted-zone check.
	 */
	val polygonsUpdateUseCase: LocationInPermittedZoneCheck
	val serviceAreaStateUseCase: ServiceAreaCameraCalculator

	companion object FACTORY{
		/**
		 * Returns the concrete Impl type rather than the interface, so callers can use it without
		 * a cast.
		 */
		@JvmStatic
		fun create(
			polygonsUpdateDelegate: PolygonsUpdateDelegate,
			cityRepository: CityRepository,
			getPolygonByLocation: GetPolygonByLocationUseCase,
			getCityServiceAreaUseCase: GetCityServiceAreaUseCase,
			getOriginPolygonsUseCase: PolygonSelector,
			getDestinationPolygonsUseCase: DestinationPolygonsUseCase,
			originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
			mainMapManager: MainMapManager,
		) : PolygonsUseCaseModuleImpl = PolygonsUseCaseModuleImpl(
			polygonsUpdateDelegate = polygonsUpdateDelegate,
			cityRepository = cityRepository,
			getPolygonByLocation = getPolygonByLocation,
			getCityServiceAreaUseCase = getCityServiceAreaUseCase,
			getOriginPolygonsUseCase = getOriginPolygonsUseCase,
			getDestinationPolygonsUseCase = getDestinationPolygonsUseCase,
			originDestinationUserSelectionRepository = originDestinationUserSelectionRepository,
			mainMapManager = mainMapManager
		)

		/**
		 * Casts applicationContext, so it throws ClassCastException when the application is not
		 * ViaRiderApplication. Each call reads the application's serviceAreaModule property and
		 * creates no new module.
		 */
		@JvmStatic
		fun fromContext(context: android.content.Context): PolygonsUseCaseModule = (context.applicationContext as ViaRiderApplication).serviceAreaModule
	}
}
