/*
 * Supplies the map with POI markers by merging the shared full POI marker list with the markers of
 * the currently selected POI and its related objects. Writing a PlacePoiMarker into the flow
 * returned by getSelectedPoiModel starts a detail fetch; while poiDetailsState is collected, that
 * fetch publishes detail markers into poiElementsFlow and may emit a geo-circle zoom. Trip state
 * machine states decide whether a selection is permitted and whether it becomes the origin or the
 * destination. onSetAsLocationClick reads the fetched entity, so it only sees data once a
 * collector has kept poiDetailsState active and the fetch has finished.
 */
package via.rider.features.poi.viewmodel

import javax.inject.Inject

import dagger.hilt.android.lifecycle.HiltViewModel

import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import via.rider.ViaRiderApplication
import via.rider.activities.RiderActivity
import via.rider.analytics.UserEngagementTracking
import via.rider.features.home_search_screen.usecase.LocationCategoriesToggleUseCase
import via.rider.features.map.MapElementsModelsContainer
import via.rider.features.map.models.PlacePoiMarker
import via.rider.features.map.models.PoiTargetType
import via.rider.features.poi.analytics.PoiInteractionAction
import via.rider.features.poi.analytics.PoiInteractionClickAnalyticsLog
import via.rider.features.poi.di.PoiEntryPoint
import via.rider.features.poi.mapper.PoiEntityMapper
import via.rider.features.poi.mapper.PoiMapElementMapper
import via.rider.features.poi.repository.GetPoiMarkerModelsUseCase
import via.rider.features.poi.repository.PoiRepository
import via.rider.features.poi.repository.PoiTypesLocalRepository
import via.rider.features.service_area.usecase.IsRoutePermittedUseCase
import via.rider.features.zoom_button.model.VisibleZoomButtonUIModel
import via.rider.features.zoom_button.model.ZoomButtonModel
import via.rider.features.zoom_button.model.ZoomState
import via.rider.frontend.entity.location.ViaLatLng
import via.rider.frontend.entity.pois.PoiObject
import via.rider.frontend.response.poi.GetPoiResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils
import via.rider.repository.LocalFeatureToggleRepository
import via.rider.repository.entities.PoiEntity
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.idle.PoiSelectedEvent
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.states.idle.SetDestinationState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.idle.poi.OriginPoiMarkerSelectedState
import via.rider.viewmodel.MapViewModel
import via.rider.viewmodel.mapactivity.OriginDestinationSelectionRepository
import via.rider.viewmodel.mapactivity.entities.UserLocationSelection
import via.statemachine.Event
import via.statemachine.State

@HiltViewModel
class PoiViewModel @Inject constructor(
    private val poiRepository: PoiRepository,
    private val tripStateMachine: TripStateMachine,
    private val originDestinationSelectionRepository: OriginDestinationSelectionRepository,
    private val isRoutePermittedUseCase: IsRoutePermittedUseCase,
    private val isLocationCategoriesEnabledUseCase: LocationCategoriesToggleUseCase,
) : ViewModel(), MapViewModel {

  private val featureToggleRepository: LocalFeatureToggleRepository =
      RepositoriesContainer.getInstance().featureToggleRepository

  /**
   * Shared singleton: its mapElementsFlow feeds every holder, and setMapCallback changes its
   * callback for all of them.
   */
  private val poiMarkerModelsUseCase = GetPoiMarkerModelsUseCase.instance

  /**
   * Markers for the selected POI, with the POI first and its related objects after it; null means
   * nothing is selected, so the map shows only the full list.
   */
  private val poiElementsFlow = MutableStateFlow<MapElementsModelsContainer?>(null)
  private val allPoisFlow = poiMarkerModelsUseCase.mapElementsFlow
  /**
   * Emits only while the state machine is in a SetOriginState; in any other state nothing is
   * emitted and collectors keep the last value.
   */
  private val hasSelectionFlow =
      tripStateMachine.stateFlow.filterIsInstance<SetOriginState>().map { state -> isSelectionPermitted(state) }

  /**
   * combine waits until both flows have emitted once; poiElementsFlow, as a StateFlow, emits its
   * current value at once.
   */
  private val mapElements =
      combine(allPoisFlow, poiElementsFlow) { allPoisModels, poiDetailsModels ->
        logger.debug(
            "combine: allPoisModels: ${allPoisModels?.models?.size}, poiDetailsModels: ${poiDetailsModels?.models?.size}")
        // Both present: merge them. Details null: the full list, which may itself be null. Full
        // list null: the details alone.
        if (allPoisModels != null && poiDetailsModels != null) {
          mergeElements(allPoisModels, poiDetailsModels)
        } else if (poiDetailsModels == null) {
          allPoisModels
        } else {
          poiDetailsModels
        }
      }

  override val zoomState = MutableStateFlow<ZoomState>(ZoomState.NoZoomState)

  private val poiDiContainer: PoiTypesLocalRepository =
      PoiEntryPoint.getInstance().poiRepositoryProvider
  private val selectedPoiModel = MutableStateFlow<PlacePoiMarker?>(null)
  /**
   * Each distinct selection maps to one detail fetch, and a null selection or uuid gives null.
   * StateFlow skips equal values, so setting an equal marker again does not refetch.
   * WhileSubscribed runs the fetch only while something collects this flow.
   */
  private val poiDetailsState =
    selectedPoiModel
      .map { model -> model?.uuid?.let { getPoiDetails(it) } }
      .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

  /**
   * Returned mutable, so callers start a selection by setting its value here.
   */
  fun getSelectedPoiModel(): MutableStateFlow<PlacePoiMarker?> = selectedPoiModel

  fun getHasSelectionFlow(): Flow<Boolean> = hasSelectionFlow

  /**
   * Null means this model provides no zoom buttons.
   */
  override fun observeZoomButtons(): Flow<ZoomButtonModel>? = null

  override fun observeMapState(): Flow<MapElementsModelsContainer> = mapElements

  fun onDismissPoiButtonClick(view: View?) {
    // A null view is only logged; the dismissal still goes ahead.
    if (view == null) {
      logger.debug("onDismissPoiButtonClick: view is null")
    }
    val tripStateMachine = TripStateMachine.getInstance()
    tripStateMachine.dispatch(Event.Builder(ClickDismissPoiSelectionAnimationFinishedEvent::class.java))
    // Runs after the dispatch, and its emissions happen later in a launched coroutine.
    cleanSelectedPoiMarker()
  }

  fun setMapCallback(mapCallback: MapViewModel.MapCameraState) {
    poiMarkerModelsUseCase.mapCallback = mapCallback
  }

  override fun bindZoomModel(activity: RiderActivity, model: VisibleZoomButtonUIModel<*>) {
    // Nothing to bind.
  }

  fun onSetAsLocationClick(view: View?) {
    // Null until the detail fetch succeeds with a positioned entity; it is passed on as null in
    // that case.
    val selectedPoiEntity = getSelectedPoiEntity()
    // The same SetOriginState check decides both the analytics action and whether the POI becomes
    // the pickup or the destination.
    val action = if (isSettingOrigin()) PoiInteractionAction.SET_AS_PICKUP_FROM_MAP else PoiInteractionAction.SET_AS_DESTINATION_FROM_MAP
    UserEngagementTracking.trackEvent(PoiInteractionClickAnalyticsLog(selectedPoiEntity, action.analyticsName))
    PoiSelectionHelper.handlePoiSelection(selectedPoiEntity, isSettingOrigin(), originDestinationSelectionRepository)
    // The state machine is told only after the selection is stored in the repository.
    tripStateMachine.dispatch(Event.Builder(PoiSelectedEvent::class.java).setPayload(selectedPoiEntity))
  }

  private fun isSettingOrigin(): Boolean {
    val currentState = tripStateMachine.state
    // Subclasses of SetOriginState also count as setting the origin.
    return currentState is SetOriginState
  }

  fun addSelectedMarker(model: PlacePoiMarker) {
    viewModelScope.launch {
      logger.debug("addSelectedMarker: ${model.name}")
      // Replaces any current detail markers with this single marker rather than adding to them.
      poiElementsFlow.emit(
        MapElementsModelsContainer(
          models = listOf(
            model
          )
        )
      )
    }
  }

  /**
   * Only the selected marker gets a target type, taken from the current state; related markers get
   * null.
   */
  private fun toPoiMarkerModel(poiObject: PoiObject, isSelected: Boolean): PlacePoiMarker =
      PoiMapElementMapper.toMapElementModel(
          entity = poiObject,
          poiTargetType = if (isSelected) getPoiTargetType() else null,
          poiTypes = poiDiContainer.getPoiTypes(),
          isLocationCategoriesEnabled = isLocationCategoriesEnabledUseCase.isLocationCategoriesEnabled())

  private fun mapRelatedObjects(poiList: List<PoiObject>?): List<PlacePoiMarker> {
    return poiList?.map { poiObject -> toPoiMarkerModel(poiObject, false) } ?: emptyList()
  }

  fun cleanSelectedPoiMarker() {
    viewModelScope.launch {
      // Null makes mapElements fall back to the full list. selectedPoiModel is left unchanged, so
      // poiDetailsState keeps its last result.
      poiElementsFlow.emit(null)
      zoomState.emit(ZoomState.NoZoomState)
    }
  }

  // Keeps only POI markers of the full list that are not also among the detail markers, then appends the detail markers.
  private fun mergeElements(
    allPoisModelsContainer: MapElementsModelsContainer,
    poiDetailsModelsContainer: MapElementsModelsContainer): MapElementsModelsContainer {
      val allPoisModels = allPoisModelsContainer.models
      val poiDetailsModels = poiDetailsModelsContainer.models

      // Example: full list ids [1, 2, 3] and detail ids [2, 9] give [1, 3, 2, 9], so each detail
      // marker replaces its full-list twin. Each full-list marker is checked against every detail
      // model.
      val merged =
        allPoisModels.mapNotNull { model ->
          if (model !is PlacePoiMarker) return@mapNotNull null

          val isDuplicate =
            poiDetailsModels.any { details ->
              details is PlacePoiMarker && details.id == model.id
            }

          if (isDuplicate) {
            logger.verbose("Skipping POI model with same id, named: ${model.name}")
            null
          } else {
            model
          }
        } + poiDetailsModels

      return MapElementsModelsContainer(models = merged)
    }

  /**
   * Null while no collector is active, while loading, on failure, or when no returned object has a
   * geo position.
   */
  fun getSelectedPoiEntity(): PoiEntity? = poiDetailsState.value?.getOrNull()

  fun getPoiDetailsState(): StateFlow<Result<PoiEntity?>?> = poiDetailsState

  private suspend fun emitRelatedGeoCircle(poiResponse: GetPoiResponse,) {
    // Only the first POI object's circle is used. The zoom is emitted only when lat, lng and
    // radius are all present; otherwise zoomState keeps its value.
    poiResponse.poiObjects
      ?.firstOrNull()
      ?.objectData
      ?.poiRelatedObjectGeoCircle
      ?.let { geoCircle ->
        val center = geoCircle.center
        if (center?.lat != null && center.lng != null && geoCircle.radius != null) {
          zoomState.emit(
            ZoomState.ZoomOnPoiGeoCircle(
              center = ViaLatLng(
                center.lat.toDouble(),
                center.lng.toDouble()
              ),
              radius = geoCircle.radius.toDouble()
            )
          )
        }
      }
  }

  private suspend fun publishPoiResponse(poiResponse: GetPoiResponse) {
    // The first object is added as the selected marker, then its related not-snapped objects as
    // unselected markers. An empty list emits an empty container, not null, which merges back to
    // the full list.
    val elements = mutableListOf<PlacePoiMarker>()
    poiResponse.poiObjects?.firstOrNull()?.let { poiObject ->
      elements.add(toPoiMarkerModel(poiObject, true))
      poiObject.objectData?.let { objectData ->
        val notSnappedMapElements = mapRelatedObjects(objectData.poiRelatedNotSnappedGeoObjects)
        elements.addAll(notSnappedMapElements)
      }
    }
    poiElementsFlow.emit(MapElementsModelsContainer(models = elements))
  }

  private suspend fun getPoiDetails(uuid: String): Result<PoiEntity?> {
    val locale = LocaleUtils.getLocale(ViaRiderApplication.getInstance())
    val poiResponse = poiRepository.getPOIDetails(uuid, locale)
    val poiObjects = poiResponse.poiObjects
    // Null or empty objects return a failure before any markers or zoom are published.
    if(poiObjects == null || poiObjects.isEmpty()) {
      return Result.failure(IllegalStateException("Missing data for the POI details"))
    }
    logger.debug("getPoiDetails: ${poiObjects.firstOrNull()?.objectData?.objectName}")
    // Objects without a geo position are dropped from the entity result, but publishPoiResponse
    // below still shows the first object's marker.
    val result = poiObjects
      .filter { poi -> poi.objectData?.geoPosition != null }
      .map { poi -> PoiEntityMapper.toPoiEntity(poi, PoiEntryPoint.getInstance().poiRepositoryProvider.getPoiTypes()) }

    // Side effects happen inside the fetch, so they run each time poiDetailsState maps a new
    // selection.
    publishPoiResponse(poiResponse)

    emitRelatedGeoCircle(poiResponse)

    return Result.success(result.firstOrNull())
  }

  /**
   * Runs for each SetOriginState emission and reads the current selection then; changing the
   * selection alone does not re-run it. In OriginPoiMarkerSelectedState, an existing destination
   * permits the selection with no route check. Otherwise, with no origin, the route from the
   * current location to the POI is checked; with an origin set, the route from the origin to the
   * POI is checked. Without a selected location it returns false.
   */
  private suspend fun isSelectionPermitted(state: State<*>): Boolean {
    val originSelection: UserLocationSelection? = originDestinationSelectionRepository.getOriginSelection()
    val selectedPoiLatLng = selectedPoiModel.value?.latLng
    return if (state is OriginPoiMarkerSelectedState) {
      when {
        originDestinationSelectionRepository.getDestinationSelection() != null -> true
        selectedPoiLatLng != null -> isRoutePermittedUseCase.isRoutePermittedFromLocationToLocation(selectedPoiLatLng)
        else -> false
      }
    } else if (originSelection == null) {
      selectedPoiLatLng != null &&
              isRoutePermittedUseCase.isRoutePermittedFromLocationToLocation(selectedPoiLatLng)
    } else if (selectedPoiLatLng != null) {
      isRoutePermittedUseCase.isRoutePermitted(originSelection.latLng, selectedPoiLatLng)
    } else {
      false
    }
  }

  /**
   * Reads the singleton state machine; states other than these two give no target type.
   */
  private fun getPoiTargetType(): PoiTargetType? = when (TripStateMachine.getInstance().state) {
    is SetDestinationState -> PoiTargetType.DESTINATION
    is SetOriginState -> PoiTargetType.ORIGIN
    else -> null
  }

  companion object {
    val logger = ViaLogger.getLogger(PoiViewModel::class.java)
  }
}
