/*
 * Shows a bottom-sheet view of a public transport line for one timetable item. bindTimetableItem
 * is the entry point: it reads the selected POI, stores the departure timestamp in milliseconds
 * and wires the date/time and item-click listeners. It then calls refreshAfterTimeChange, which
 * fetches line info through LineDetailsViewModel. A response renders the line and its map route,
 * sends analytics and starts the view model. The view model's progress LiveData, observed after
 * setActivity, triggers a second fetch that only updates the stops. Errors show an alert whose
 * button reports the failure and closes the sheet through TripStateMachine.
 */
package via.rider.components.pubtrans.linedetails

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.model.LatLng
import via.rider.analytics.logs.trip.publictransport.PublicTransportLineDetailsImpressionAnalyticsEvent
import via.rider.analytics.logs.trip.publictransport.PublicTransportLineDetailsUpdateScheduleAnalyticsEvent
import via.rider.analytics.logs.trip.publictransport.PublicTransportManualSelectTimeAnalyticsEvent
import via.rider.analytics.logs.trip.publictransport.PublicTransportSelectDepartureTimeAnalyticsEvent
import via.rider.components.pubtrans.interfaces.DateTimeListener
import via.rider.components.pubtrans.linedetails.list.LineDetailsAdapter
import via.rider.components.pubtrans.utils.TransportBadgeUtils
import via.rider.databinding.LineDetailsSelectionBindingBase
import via.rider.features.poi.viewmodel.PoiViewModel
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.infra.R
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.BottomSheetStateListener
import via.rider.repository.entities.PoiEntity
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.map.ClickCloseLineDetailsEvent
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface
import via.rider.statemachine.viewaction.ShowLineDetailsRouteAction
import via.rider.uimodel.PublicTransportLineDetailsData
import via.rider.util.DialogUtils
import via.rider.util.PoiUtils
import via.rider.viewmodel.IdleViewModel
import via.smvvm.ActionEvent
import via.smvvm.DataBindingView
import via.statemachine.Event

class PublicTransportLineDetailsView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    DataBindingView<LineDetailsSelectionBindingBase, IdleViewModel>(context, attrs, defStyleAttr), BottomSheetStateListener {


    /**
     * Both view models are scoped to the hosting FragmentActivity, and the cast throws if the
     * context is not one.
     */
    private val poiViewModel = (getContext() as FragmentActivity).run {
        ViewModelProvider(this).get(PoiViewModel::class.java)
    }

    private var lineDetailsViewModel = (getContext() as FragmentActivity).run {
        ViewModelProvider(this).get(LineDetailsViewModel::class.java)
    }

    private var timetableItem: PublicTransportTimetableItem? = null
    private var poiUuid: String? = null
    private var poi: PoiEntity? = null
    private var latLng: LatLng? = null
    private var latLngSecondary: LatLng? = null
    /**
     * Decides which handler an item click uses in bindTimetableItem.
     */
    private var isPoiValid = false
    private var fromSetOrigin = false
    /**
     * Current departure time in milliseconds; requests send it in seconds.
     */
    private var timestamp = 0L
    /**
     * The timestamp in effect before the user's last time pick, or null until a pick;
     * sendAnalytics compares it with timestamp.
     */
    private var selectedTimestamp: Long? = null
    private var responseUuid: String? = null
    private var activity: Activity? = null

    override fun getLayoutResourceId(): Int = hinwech.neumunster.R.layout.public_transportation_line_details_view

    override fun bindData(idleViewModel: MutableLiveData<IdleViewModel>?) {
        binding.bindViewModel(idleViewModel)
    }

    fun setActivity(activity: Activity?) {
        // A null activity is ignored, and each non-null call registers another progress observer.
        activity?.let {
            this.activity = activity
            lineDetailsViewModel.getProgressLiveData().observe(activity as LifecycleOwner, Observer<Boolean> { onLoadingChanged(it) })
        }
    }

    override fun setViewModel(viewModel: IdleViewModel?) {
        super.setViewModel(viewModel)

        // The view model is also stopped when the view model or its state is null, since null is
        // not the line details interface.
        if (viewModel?.currentState !is IdlePublicTransportationLineDetailsInterface) {
            lineDetailsViewModel.stop()
        }
    }

    private fun closeLineDetails() {
        lineDetailsViewModel.stop()
        TripStateMachine.getInstance().dispatch(Event.Builder(ClickCloseLineDetailsEvent::class.java))
    }

    private fun loadSchedule(item: PublicTransportTimetableItem?) {
        lineDetailsViewModel.stop()

        // A null item, as from onManualTimeSelected, passes null for both the from and to times.
        viewModel.handlePoiSelection(item?.fromTimestampInMillis, item?.toTimestampInMillis, poi)
    }

    private fun buildLineDetailsData(): PublicTransportLineDetailsData {
        // Integer division turns milliseconds into seconds, for example 90_500 becomes 90.
        return PublicTransportLineDetailsData(timetableItem?.lineId, timestamp / 1000, timetableItem?.stopSequenceInLine)
    }

    private fun onLoadingChanged(loading: Boolean?) {
        // Each true progress value starts a new fetch whose response only refreshes the stops and
        // whose errors are only logged; hideProgress is called right after that fetch is issued.
        if (loading == true) {
            lineDetailsViewModel.fetchLineInfo((context as LifecycleOwner), buildLineDetailsData(), Observer { onProgressChanged(it) },
                Observer { onResponseUpdated(it) },
                Observer { logFetchError(it) })
            lineDetailsViewModel.hideProgress()
        }

    }

    private fun onProgressChanged(loading: Boolean) {}

    private fun onResponseUpdated(response: GetLineInfoResponse) {
        setResponse(response)
        // Unlike onResponseReceived, this refreshes only the stops: no map route, no analytics and
        // no start call.
        binding.lineDetailsView.updateStops(response, timestamp)
    }

    private fun logFetchError(error: Exception) {
        logger.debug("Failed to get GetLineLineRequest response: $error")
    }

    private fun onResponseReceived(response: GetLineInfoResponse?) {
        setResponse(response)
        // This is the full rendering path, used for fetches started by refreshAfterTimeChange.
        binding.lineDetailsView.showLineDetails(response, timestamp, fromSetOrigin)
        val lineColor = TransportBadgeUtils.resolveLineColor(timetableItem, context)
        viewModel.sendViewAction(ActionEvent("show_line_details_route_on_map", ShowLineDetailsRouteAction(response, lineColor)))
        sendAnalytics(response, isSuccess = true, null)

        // start is called only after a successful full response.
        lineDetailsViewModel.start()
    }

    private fun onError(error: Exception) {
        // A null or empty message falls back to the generic server error string.
        val errorMsg = if (TextUtils.isEmpty(error.message)) {
            context.getString(R.string.error_server)
        } else {
            error.message
        }

        // activity stays null unless setActivity received a non-null one.
        DialogUtils.showAlertWithListener(activity, errorMsg) { _, _ ->
            onRetryClicked(errorMsg)
        }
    }

    private fun onRetryClicked(error: String?) {
        // The alert's button does not retry: it reports a failed load and closes the line details.
        sendAnalytics(response = null, isSuccess = false, error)
        closeLineDetails()
    }

    private fun onManualTimeSelected() {
        AnalyticsEntryPoint.get().analyticsTracker().track(
            PublicTransportManualSelectTimeAnalyticsEvent(
                poi, timestamp, fromSetOrigin, responseUuid, "/trip/line/get",
                "line_details"
            )
        )

        loadSchedule(null)
    }

    private fun onDepartureTimeSelected(item: PublicTransportTimetableItem, position: Int) {
        AnalyticsEntryPoint.get().analyticsTracker().track(
            PublicTransportSelectDepartureTimeAnalyticsEvent(
                poi, timestamp, fromSetOrigin, responseUuid, "/trip/line/get",
                "line_details", item.fromTimestampInMillis, item.footer, position
            )
        )

        loadSchedule(item)
    }

    private fun sendAnalytics(response: GetLineInfoResponse?, isSuccess: Boolean, error: String?) {
        // A changed departure time is reported as a schedule update, otherwise as an impression
        if (selectedTimestamp != null && selectedTimestamp != timestamp) {
            AnalyticsEntryPoint.get().analyticsTracker().track(
                PublicTransportLineDetailsUpdateScheduleAnalyticsEvent(
                    response, timetableItem, poi, isSuccess, error, fromSetOrigin, responseUuid, selectedTimestamp, timestamp
                )
            )
        } else {
            AnalyticsEntryPoint.get().analyticsTracker().track(
                PublicTransportLineDetailsImpressionAnalyticsEvent(
                    response, timetableItem, poi, timestamp, isSuccess, error, fromSetOrigin, responseUuid
                )
            )
        }
    }

    private fun refreshAfterTimeChange() {
        // Without a POI, no title, loading state or fetch is shown.
        if (poi != null) {
            binding.lineDetailsView.setTimeTitle(timestamp, false)
            binding.lineDetailsView.showLoading()
            lineDetailsViewModel.fetchLineInfo((context as LifecycleOwner), buildLineDetailsData(), getProgressObserver(),
                getResponseObserver(),
                getErrorObserver())
        }
    }

    private fun getErrorObserver(): Observer<Exception> = Observer { onError(it) }

    private fun getProgressObserver(): Observer<Boolean> = Observer { onProgressChanged(it) }

    private fun getResponseObserver(): Observer<GetLineInfoResponse> = Observer { onResponseReceived(it) }

    private fun setResponse(response: GetLineInfoResponse?) {
        // The uuid is kept so later analytics events carry it; a null response clears it and is
        // still passed to save.
        responseUuid = response?.uuid

        RepositoriesContainer.getInstance().getGetLineInfoResponseRepository().save(response)
    }

    fun bindTimetableItem(publicTransportTimetableItem: PublicTransportTimetableItem) {
        val currentState = viewModel.currentState

        poi = poiViewModel.getSelectedPoiEntity()
        timetableItem = publicTransportTimetableItem
        // fromTimestamp is in seconds, for example 90 becomes 90_000 milliseconds.
        timestamp = publicTransportTimetableItem.fromTimestamp.times(1000)
        // Reset so that the first load for a newly bound item is reported as an impression.
        selectedTimestamp = null

        // In SetOriginState the POI is treated as valid without checking it.
        if (currentState is SetOriginState) {
            isPoiValid = true
            fromSetOrigin = true
        } else {
            isPoiValid = PoiUtils.isPoiValid(poi)
            fromSetOrigin = false
        }

        // A null POI closes the sheet before any listener is wired or any fetch starts.
        if (poi == null) {
            logger.warning("PoiEntity is null, finishing PublicTransportTimetableView")
            closeLineDetails()
            return
        } else {
            poi?.run {
                poiUuid = this.uuid
                this@PublicTransportLineDetailsView.latLng = this.latLng
                // Both stored coordinates take the POI's own latLng.
                latLngSecondary = this.latLng

                binding.lineDetailsView.setHeader(publicTransportTimetableItem)
            }
        }

        binding.lineDetailsView.setDateTimeListener(object : DateTimeListener {
            override fun getTimestamp(): Long = this@PublicTransportLineDetailsView.timestamp

            override fun onTimestampSelected(timestamp: Long) {
                // The old value is recorded before it is overwritten, so sendAnalytics can tell
                // that the time changed.
                selectedTimestamp = this@PublicTransportLineDetailsView.timestamp
                this@PublicTransportLineDetailsView.timestamp = timestamp
                refreshAfterTimeChange()
            }
        })

        binding.lineDetailsView.setItemClickListener(object : LineDetailsAdapter.ItemClickListener {
            override fun onItemClick(position: Int) {
                // With a valid POI, a click reloads the schedule with no item; otherwise it uses
                // the bound timetable item and the clicked position.
                if (isPoiValid) {
                    onManualTimeSelected()
                } else {
                    onDepartureTimeSelected(publicTransportTimetableItem, position)
                }
            }
        })

        // This is the initial fetch for the newly bound item.
        refreshAfterTimeChange()
    }

    companion object {
        private val logger = ViaLogger.getLogger(PublicTransportLineDetailsView::class.java)
    }
}
