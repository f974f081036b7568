package via.rider.components.pubtrans

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import hinwech.neumunster.R
import via.rider.components.pubtrans.recycler.PublicTransportAdapter
import via.rider.components.pubtrans.recycler.adapter.OpenLineDetailsListener
import via.rider.features.accessible_poi.viewmodel.AccessiblePoiViewModel
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.util.DateUtil
import via.rider.util.TextFormatUtils
import java.util.Date

/**
 * The timetable of a public transport station: its title and accessibility, the departure time
 * selector, the list of departures and the button to choose a time manually.
 */
class PublicTransportLineSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BasePublicTransportLineSelectionView(context, attrs, defStyleAttr) {

    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.view_public_transport_line_selection, this, true)
    val titleView: TextView = contentView.findViewById(R.id.tvTimetableTitle)
    private val accessibilityStatusImg: ImageView = contentView.findViewById(R.id.ivAccessibilityStatus)
    val accessibilityMoreInfoImg: ImageView = contentView.findViewById(R.id.ivAccessibilityMoreInfo)
    private val timeSelectorView: MultilineSelectorView = contentView.findViewById(R.id.msvTimetableTime)
    private val loadingView: LottieAnimationView = contentView.findViewById(R.id.lavPublicTransportTimetable)
    private val timetableList: RecyclerView = contentView.findViewById(R.id.rvTimetable)
    private val emptyView: View = contentView.findViewById(R.id.vEmptyState)
    private val errorView: View = contentView.findViewById(R.id.vErrorState)
    private val manualSelectButton: View = contentView.findViewById(R.id.btnManualSelectTime)

    private val adapter = PublicTransportAdapter()
    private var items: List<PublicTransportTimetableItem> = emptyList()

    override val timeMultilineSelectorView: MultilineSelectorView get() = timeSelectorView

    override val lottieAnimationView: LottieAnimationView get() = loadingView

    /**
     * The time zone the departures carry; with none the device zone is used.
     */
    override val timeZone: String?
        get() = items.firstNotNullOfOrNull { it.timeZone }

    init {
        orientation = VERTICAL
        timetableList.layoutManager = LinearLayoutManager(context)
        timetableList.adapter = adapter
        attachTimeClickListener()
        observeAccessibility()
    }

    /**
     * The station's accessibility icon and info button follow the activity-wide
     * [AccessiblePoiViewModel], which the host binds to the shown station.
     */
    private fun observeAccessibility() {
        val activity = context as? FragmentActivity ?: return
        val accessiblePoiViewModel = ViewModelProvider(activity).get(AccessiblePoiViewModel::class.java)
        accessiblePoiViewModel.getIconRes().observe(activity, Observer { res -> accessibilityStatusImg.setImageResource(res) })
        accessiblePoiViewModel.getIconVisibility().observe(activity, Observer { visibility -> accessibilityStatusImg.visibility = visibility })
        accessiblePoiViewModel.getInfoVisibility().observe(activity, Observer { visibility -> accessibilityMoreInfoImg.visibility = visibility })
    }

    override fun onStateChanged(state: PublicTransportLineSelectionViewState) {
        val isLoading = state == PublicTransportLineSelectionViewState.Loading
        errorView.visibility = if (state == PublicTransportLineSelectionViewState.Error) VISIBLE else INVISIBLE
        emptyView.visibility = if (state == PublicTransportLineSelectionViewState.Empty) VISIBLE else INVISIBLE
        timetableList.visibility = if (state == PublicTransportLineSelectionViewState.Success) VISIBLE else INVISIBLE
        setLoadingVisible(isLoading)
    }

    fun setTitle(title: String?) {
        TextFormatUtils.applyText(titleView, title)
    }

    /**
     * [selectorListener] gets a departure picked with its button, [manualSelectListener] the
     * manual time button, and [openLineDetailsListener] a tap on a row; without it rows do nothing.
     */
    fun setSelectorListeners(
        selectorListener: PublicTransportAdapter.ProviderFactory,
        manualSelectListener: View.OnClickListener,
        openLineDetailsListener: OpenLineDetailsListener?
    ) {
        manualSelectButton.setOnClickListener(manualSelectListener)
        adapter.setListeners(selectorListener, openLineDetailsListener)
    }

    /**
     * Shows a new timetable for [time]. Each departure's button reads as a pickup after it when
     * the station is the origin, or as reaching the station for it otherwise.
     */
    fun showTimetable(response: PublicTransportTimetableResponse?, time: Long, isOriginMode: Boolean) {
        val buttonText = context.getString(
            if (isOriginMode) R.string.public_transport_timetable_select_pickup
            else R.string.public_transport_timetable_select_dropoff
        )
        response?.items?.forEachIndexed { index, item ->
            item.callToActionButtonText = buttonText
            item.linePosition = index
        }
        updateTimetable(response, time)
        setTimeTitle(time, true)
    }

    /**
     * Refreshes the departures in place, keeping the button texts already given to the rows
     * of the same timetable.
     */
    fun updateTimetable(response: PublicTransportTimetableResponse?, time: Long) {
        val newItems = response?.items.orEmpty()
        val buttonText = items.firstNotNullOfOrNull { it.callToActionButtonText }
        newItems.forEachIndexed { index, item ->
            if (item.callToActionButtonText == null) {
                item.callToActionButtonText = buttonText
            }
            item.linePosition = index
        }
        items = newItems
        markOtherDays(time)
        adapter.updateItems(items, timeZone)
        setState(
            if (items.isEmpty()) PublicTransportLineSelectionViewState.Empty
            else PublicTransportLineSelectionViewState.Success
        )
    }

    /**
     * Departures on another day than the selected [time] carry their weekday.
     */
    private fun markOtherDays(time: Long) {
        val selectedDay = Date(time)
        val selectedDayName = DateUtil.formatWeekdayInZone(selectedDay, timeZone)
        items.forEach { item ->
            val departure = Date(item.fromTimestampInMillis)
            val dayName = DateUtil.formatWeekdayInZone(departure, timeZone)
            item.dayOfWeek = if (selectedDayName != dayName && !DateUtil.isSameDay(selectedDay, departure)) dayName else null
        }
    }
}
