/*
 * Builds the concrete use-case module by creating each use case from the constructor arguments and
 * from the use cases declared before it. One PolygonsUpdateDelegate reaches three of the four use
 * cases. The permitted-zone check is reused inside the camera calculator, and the polygon union is
 * reused inside the blocker update. The constructor arguments are not kept as fields; they are
 * read only while the properties are initialised.
 */
package via.rider.features.service_area.module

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

class PolygonsUseCaseModuleImpl(
	polygonsUpdateDelegate: PolygonsUpdateDelegate,
	cityRepository: CityRepository,
	getPolygonByLocation: GetPolygonByLocationUseCase,
	getCityServiceAreaUseCase: GetCityServiceAreaUseCase,
	getOriginPolygonsUseCase: PolygonSelector,
	getDestinationPolygonsUseCase: DestinationPolygonsUseCase,
	originDestinationUserSelectionRepository: OriginDestinationUserSelectionRepository,
	mainMapManager: MainMapManager,
): PolygonsUseCaseModule {
	// Declaration order matters: later use cases are built from the earlier ones.
	override val polygonsUpdateUseCase: LocationInPermittedZoneCheck =
		LocationInPermittedZoneCheck(polygonsUpdateDelegate)
	/**
	 * Property initialisers run top to bottom, so polygonsUpdateUseCase is already set here. If it
	 * were declared below this one, this line would read a null field despite the non-null type.
	 */
	override val serviceAreaStateUseCase: ServiceAreaCameraCalculator =
		ServiceAreaCameraCalculator(
			polygonsUpdateDelegate = polygonsUpdateDelegate,
			getPolygonByLocation = getPolygonByLocation,
			cityRepository = cityRepository,
			isLocationInPermittedZone = polygonsUpdateUseCase,
			originDestinationUserSelectionRepository = originDestinationUserSelectionRepository,
			mainMapManager = mainMapManager,
		)
	/**
	 * Built with no arguments, so it depends on none of the constructor's collaborators.
	 */
	override val resetUseCase: ServiceAreaPolygonUnion = ServiceAreaPolygonUnion()
	/**
	 * Receives resetUseCase as its merge step, plus the city, origin and destination polygon
	 * sources. It must stay below resetUseCase for the same initialisation-order reason.
	 */
	override val updatePolygonBlockerUseCase: UpdatePolygonBlockerByOriginLocationUseCase =
		UpdatePolygonBlockerByOriginLocationUseCase(
			getCityServiceAreaUseCase = getCityServiceAreaUseCase,
			getOriginPolygonsUseCase = getOriginPolygonsUseCase,
			getDestinationPolygonsUseCase = getDestinationPolygonsUseCase,
			mergePolygonsUseCase = resetUseCase,
			polygonsUpdateDelegate = polygonsUpdateDelegate,
		)

	companion object

}
