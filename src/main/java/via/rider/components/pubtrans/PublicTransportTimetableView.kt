/*
 * Bottom-sheet view that shows the public transport timetable for the selected stop, loads it
 * through an activity-scoped PublicTransportTimetableViewModel and reports each result to
 * analytics. updatePoi reads the selected POI, wires the title, accessibility link, date/time
 * picker and selector callbacks, and then loadTimetable sends a request built from the current
 * station, coordinates and timestamp; the response and error observers handle the reply. The
 * station id, timestamp, previous timestamp and origin mode are shared state read by the request
 * builder, the analytics events and the picker. attach enables reloads driven by the view model's
 * progress LiveData, and the context must be a FragmentActivity because init resolves its view
 * models from it.
 */
package via.rider.components.pubtrans

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.google.android.gms.maps.model.LatLng
import via.rider.analytics.UserEngagementTracking
import via.rider.analytics.logs.trip.publictransport.PoiDetailsImpressionAnalyticsEvent
import via.rider.analytics.logs.trip.publictransport.PoiViewType
import via.rider.analytics.logs.trip.publictransport.PublicTransportManualSelectTimeAnalyticsEvent
import via.rider.analytics.logs.trip.publictransport.PublicTransportTimetableUpdateScheduleAnalyticsEvent
import via.rider.components.pubtrans.interfaces.DateTimeListener
import via.rider.components.pubtrans.recycler.adapter.OpenLineDetailsListener
import via.rider.databinding.PublicTransportTimetableViewBinding
import via.rider.features.accessible_poi.viewmodel.AccessiblePoiViewModel
import via.rider.features.poi.analytics.PoiInteractionAction
import via.rider.features.poi.analytics.PoiInteractionClickAnalyticsLog
import via.rider.features.poi.viewmodel.PoiViewModel
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.infra.R
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.BottomSheetStateListener
import via.rider.repository.PoiDataRepository
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.TripStateMachine
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.uimodel.PublicTransportTimetableData
import via.rider.util.DialogUtils
import via.rider.viewmodel.IdleViewModel
import via.smvvm.DataBindingView
import via.statemachine.Event
import via.analytics.tracker.base.AnalyticsTracker

class PublicTransportTimetableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : DataBindingView<PublicTransportTimetableViewBinding, IdleViewModel>(context, attrs, defStyleAttr), BottomSheetStateListener
{

    private var openLineDetailsClickListener: OpenLineDetailsListener? = null
    // Set only by attach; showError passes it to the alert dialog, so an error arriving before
    // attach gets a null activity.
    var activity: Activity? = null
        private set

    private var startLatLng: LatLng? = null
    private var endLatLng: LatLng? = null
    private var poi: PoiEntity? = null
    private var poiUuid: String? = null
    private var externalId: String? = null
    private var isOriginMode = false

    // Epoch millis the timetable is requested for; updatePoi resets it to now and a picker
    // selection replaces it.
    private var timestamp: Long = 0
    // Timestamp in effect before the latest picker change; null after a new station is loaded.
    // trackImpression uses it to choose which event to send.
    private var selectedTimestamp: Long? = null

    private val poiViewModel: PoiViewModel
    private var timetableViewModel: PublicTransportTimetableViewModel
    private var responseUuid: String? = null

    private val accessiblePoiViewModel: AccessiblePoiViewModel

    private val analyticsTracker: AnalyticsTracker

    // Each of these getters builds a new Observer on every read, so every loadTimetable call
    // receives fresh instances; the progress one does nothing.
    private val progressObserver: Observer<Boolean>
        get() = Observer<Boolean> { }

    // Shows the timetable, logs a successful impression and then starts the view model, which
    // requestTimetable, openLineDetails, dismissPoiSelection and non-timetable states stop.
    private val responseObserver: Observer<PublicTransportTimetableResponse>
        get() = Observer<PublicTransportTimetableResponse> { response ->
            responseUuid = response?.uuid
            binding.timetableView.showTimetable(response, timestamp, isOriginMode)
            trackImpression(response, true, null)
            timetableViewModel.start()
        }

    private val errorObserver: Observer<Exception>
        get() = Observer<Exception> { exception ->
            showError(
                exception
            )
        }

    // Both start and end coordinates are the POI's location, and the walking time comes from the
    // POI when one is set.
    private fun buildRequest(): PublicTransportTimetableData
    {
        return PublicTransportTimetableData(
            externalId,
            startLatLng,
            endLatLng,
            timestamp,
            poi?.walkingTimeToWlp
        )
    }

    private fun dismissPoiSelection()
    {
        timetableViewModel.stop()
        // Stops the view model first, then asks the trip state machine to close the POI selection.
        TripStateMachine.instance.dispatch(Event.Builder(ClickDismissPoiSelectionAnimationFinishedEvent::class.java))
    }

    internal fun requestTimetable(selectedItem: PublicTransportTimetableItem?)
    {
        // The view model is stopped before IdleViewModel receives the item's time window and the
        // POI; with a null item both timestamps are null.
        timetableViewModel.stop()
        viewModel.handlePoiSelection(
            selectedItem?.fromTimestampInMillis,
            selectedItem?.toTimestampInMillis,
            poi
        )
    }

    private fun trackManualSelect(view: View)
    {
        analyticsTracker.track(
            PublicTransportManualSelectTimeAnalyticsEvent(
                poi, timestamp,
                isOriginMode, responseUuid, "/public_transit/timetable/get", "station_details"
            )
        )
        // Manual selection logs the current timestamp and then requests with no item, so no time
        // window is passed.
        requestTimetable(null)
    }

    private fun openLineDetails(selectedItem: PublicTransportTimetableItem)
    {
        timetableViewModel.stop()
        UserEngagementTracking.trackEvent(
            PoiInteractionClickAnalyticsLog(
                poi, PoiInteractionAction.LINE_DETAILS.analyticsName
            )
        )
        // Copied to a local for the null check; the view model has already been stopped and the
        // click tracked even when no listener is set.
        val listener = openLineDetailsClickListener
        if (listener == null)
        {
            logger.warning("openLineDetailsClickListener cannot be null")
            return
        }
        listener.openLineDetails(selectedItem)
    }

    private fun trackImpression(
        response: PublicTransportTimetableResponse?,
        isSuccess: Boolean,
        errorMessage: String?
    )
    {
        // Example: the picker moves the timestamp from 10:00 to 12:00, so selectedTimestamp
        // (10:00) differs and an update-schedule event is sent; on a station's first load
        // selectedTimestamp is null, so an impression event is sent.
        if (selectedTimestamp != null && selectedTimestamp!! != timestamp)
        {
            analyticsTracker.track(
                PublicTransportTimetableUpdateScheduleAnalyticsEvent(
                    response, poi, isSuccess, errorMessage,
                    isOriginMode, responseUuid, selectedTimestamp, timestamp
                )
            )
        } else
        {
            // Counts both the regular and the text POI locations currently in the visible region.
            val locationsCount = PoiDataRepository.poiLocationsInVisibleRegion.size + PoiDataRepository.textPoiLocationsInVisibleRegion.size
            analyticsTracker.track(
                PoiDetailsImpressionAnalyticsEvent(
                    response,
                    poi, timestamp, isSuccess, errorMessage, isOriginMode, responseUuid, PoiViewType.Routing, null, locationsCount
                )
            )
        }
    }

    private fun loadTimetable()
    {
        // Without a POI there is nothing to request; init's collector calls updatePoi again once
        // details arrive.
        if (poi == null)
        {
            return
        }

        // The title and loading state update before the request, so the sheet shows the new time
        // while the response is pending.
        binding.timetableView.setTimeTitle(timestamp, true)
        binding.timetableView.showLoading()

        timetableViewModel.loadTimetable(
            context as LifecycleOwner,
            buildRequest(),
            progressObserver,
            responseObserver,
            errorObserver
        )
    }

    fun updatePoi()
    {
        // Every call resets the time to now and recomputes the origin mode from the current state
        // before the POI checks below.
        timestamp = System.currentTimeMillis()
        if (viewModel.currentState is SetOriginState)
        {
            isOriginMode = true
        } else
        {
            isOriginMode = false

        }

        poi = poiViewModel.getSelectedPoiEntity()
        // The same station is already shown
        if (poi?.externalId != null && externalId == poi?.externalId)
        {
            return
        }

        if (poi == null)
        {
            logger.warning("PoiEntity is null, can't continue with PublicTransportTimetableView")
            return
        }

        // A new station clears the previous-time marker, so its first load is logged as an
        // impression.
        selectedTimestamp = null
        poiUuid = poi!!.uuid
        this.externalId = poi!!.externalId
        startLatLng = poi!!.latLng
        endLatLng = poi!!.latLng
        binding.timetableView.setTitle(poi!!.title)

        accessiblePoiViewModel.bindPoi(poi!!)
        // The accessibility URL is read from the current POI at click time, not when the listener
        // is attached.
        binding.timetableView.accessibilityMoreInfoImg.setOnClickListener(View.OnClickListener { _: View? ->
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(poi?.accessibilityURL))
            context.startActivity(browserIntent)
        })
        // The stop's name opens its full timetable, whose pick comes back to the view model.
        binding.timetableView.titleView.setOnClickListener { poi?.let { viewModel.openTimetable(it, isOriginMode) } }

        // The picker reads the starting time through getTimestamp; a selection keeps the old value
        // as selectedTimestamp, adopts the new one and reloads.
        binding.timetableView.setDateTimeListener(object : DateTimeListener
        {
            override fun onTimestampSelected(timestamp: Long)
            {
                selectedTimestamp = this@PublicTransportTimetableView.timestamp
                this@PublicTransportTimetableView.timestamp = timestamp
                loadTimetable()
            }

            override fun getTimestamp(): Long
            {
                return this@PublicTransportTimetableView.timestamp
            }
        })

        // Wires the timetable selector, the manual-time click and the line-details callback to
        // this view's handlers.
        binding.timetableView.setSelectorListeners(
            TimetableSelectorListener(this),
            View.OnClickListener { view: View -> trackManualSelect(view) },
            { selectedItem: PublicTransportTimetableItem -> openLineDetails(selectedItem) })
        loadTimetable()
    }

    // Observes progress for the activity's lifetime; each true emission builds a request from the
    // current state, updates the timetable in place without analytics and calls hideProgress right
    // after starting the load. Errors here are only logged, whereas errorObserver shows a dialog.
    fun attach(activity: Activity)
    {
        this.activity = activity
        // Reloads the timetable whenever the view model emits true
        timetableViewModel.getProgressLiveData().observe(activity as LifecycleOwner, Observer { show ->
            if (show == true)
            {
                val data = buildRequest()

                timetableViewModel.loadTimetable(
                    context as LifecycleOwner,
                    data,
                    { _ ->
                    },
                    { response ->
                        responseUuid = response.uuid
                        binding.timetableView.updateTimetable(response, timestamp)
                    },
                    { exception ->
                        logger.debug("Failed to get PublicTransportTimetableRequest response: $exception")
                    })

                timetableViewModel.hideProgress()
            }
        })
    }

    fun setOpenLineDetailsClickListener(listener: OpenLineDetailsListener)
    {
        openLineDetailsClickListener = listener
    }

    /**
     * Define the view layout resource id.
     */
    override fun getLayoutResourceId(): Int =
        hinwech.neumunster.R.layout.public_transportation_timetable_view

    override fun bindViewModel(viewModel: MutableLiveData<IdleViewModel>?)
    {
        binding.setViewModel(viewModel)
    }

    override fun onViewModelChanged(viewModel: IdleViewModel?)
    {
        super.onViewModelChanged(viewModel)
        // Any state other than the timetable state, or a null view model, stops the timetable view
        // model.
        if (viewModel?.currentState !is IdlePublicTransportationTimetableInterface)
        {
            timetableViewModel.stop()
        }
    }

    private fun showError(exception: Exception)
    {
        // The generic server error is used unless the exception carries a non-empty message.
        var message: String? = context.getString(R.string.error_server)
        if (!TextUtils.isEmpty(exception.message))
        {
            message = exception.message
        }
        // The message is captured for the failure event, which is logged when the dialog's
        // listener fires, just before the selection is dismissed.
        val selectedPoi = message
        DialogUtils.showAlertWithListener(
            activity, message
        ) { dialog, which ->
            trackImpression(
                null,
                false,
                selectedPoi
            )
            dismissPoiSelection()
        }
    }

    companion object
    {
        private val logger = ViaLogger.getLogger(PublicTransportTimetableView::class.java)
    }

    /**
     * Initializes the View.
     *
     * @param context Required by View
     * @param attrs   Required by View
     */
    init
    {
        // All three view models come from the activity's ViewModelProvider, so they are shared
        // with other views in the same activity.
        poiViewModel = ViewModelProvider(this.context as FragmentActivity).get(
            PoiViewModel::class.java
        )
        timetableViewModel =
            ViewModelProvider(this.context as FragmentActivity).get(
                PublicTransportTimetableViewModel::class.java
            )

        accessiblePoiViewModel = ViewModelProvider(context as FragmentActivity).get(
            AccessiblePoiViewModel::class.java
        )
        // The tapped stop's details arrive after the state that shows this sheet (updatePoi found no POI then):
        // its timetable loads once they do.
        (context as FragmentActivity).lifecycleScope.launch {
            // Collection follows the activity's lifecycleScope; a non-null result refreshes the
            // sheet only while the trip state is the timetable state.
            poiViewModel.getPoiDetailsState().collect { result ->
                if (result != null && TripStateMachine.instance.state is IdlePublicTransportationTimetableInterface) updatePoi()
            }
        }
        // The analytics tracker is taken from the Hilt entry point and is used by every tracking
        // call except the line-details click, which goes through UserEngagementTracking.
        analyticsTracker = AnalyticsEntryPoint.get().analyticsTracker()
    }
}
