/*
 * Custom view that lists a public transport line's stops for a selected time, under a header built
 * from a timetable item. setHeader must run before timeZone or updateStops is used, because both
 * read the lateinit item and would throw if it were unset. showLineDetails picks the Empty or
 * Success state, hands a non-empty response to updateStops and then sets the time title.
 * onStateChanged switches the error, empty, list and progress views to match the state.
 * updateStops may tag the item with another weekday, binds the list and scrolls to the current
 * stop.
 */
package via.rider.components.pubtrans.linedetails

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieAnimationView
import java.util.Date
import via.rider.components.pubtrans.BasePublicTransportLineSelectionView
import via.rider.components.pubtrans.MultilineSelectorView
import via.rider.components.pubtrans.PublicTransportLineSelectionViewState
import via.rider.components.pubtrans.linedetails.list.LineDetailsAdapter
import via.rider.components.pubtrans.linedetails.list.LineDetailsSelectionRecyclerView
import via.rider.components.pubtrans.utils.TransportBadgeUtils
import via.rider.databinding.ViewPublicTransportLineDetailsBinding
import via.rider.frontend.entity.ride.LineStop
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.util.DateUtil
import via.rider.util.TextFormatUtils

class PublicTransportLineDetailsSelectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                                        defStyleAttr: Int = 0) : BasePublicTransportLineSelectionView(context, attrs, defStyleAttr) {
    private val binding = ViewPublicTransportLineDetailsBinding.inflate(LayoutInflater.from(context), this, true)
    private lateinit var item: PublicTransportTimetableItem

    init {
        // This works because binding is initialised earlier in declaration order, and the getter
        // below reads binding.msvTime.
        timeMultilineSelectorView.setArrowVisibility(GONE)
    }

    override val lottieAnimationView: LottieAnimationView get() {
        return binding.lavPublicTransportLineDetails
    }

    override val timeMultilineSelectorView: MultilineSelectorView get() {
        return binding.msvTime
    }

    override val timeZone: String? get() {
        return item.timeZone
    }

    override fun onStateChanged(state: PublicTransportLineSelectionViewState) {
        val isLoading = state == PublicTransportLineSelectionViewState.Loading
        binding.states.errorView.visibility = if (state == PublicTransportLineSelectionViewState.Error) VISIBLE else INVISIBLE
        binding.states.emptyView.visibility = if (state == PublicTransportLineSelectionViewState.Empty) VISIBLE else INVISIBLE
        binding.lineDetailsList.visibility = if (state == PublicTransportLineSelectionViewState.Success) VISIBLE else INVISIBLE
        // progressView is GONE only in Loading; the loading indicator itself is shown through
        // setLoadingVisible.
        binding.progressView.visibility = if (isLoading) GONE else VISIBLE
        setLoadingVisible(isLoading)
    }

    fun showLineDetails(response: GetLineInfoResponse?, time: Long, isPickup: Boolean) {
        // A null response and a null or empty stop list both give Empty and skip updateStops, so
        // the list is not rebound.
        if (response == null || response.stops.isNullOrEmpty()) {
            setState(PublicTransportLineSelectionViewState.Empty)
        } else {
            setState(PublicTransportLineSelectionViewState.Success)
            updateStops(response, time)
        }
        // The title is set in both branches, so it follows time even when there are no stops.
        setTimeTitle(time, false)
    }

    fun updateStops(response: GetLineInfoResponse?, time: Long) {
        var currentStopIndex: Int? = null

        val daySelected: Long = time
        val date = Date(daySelected)
        // If the weekday name comes back null or empty, the per-stop weekday check is skipped for
        // every stop.
        val daySelectedName: CharSequence? = DateUtil.formatWeekdayInZone(date, timeZone)
        val stops: List<LineStop>? = response?.stops
        if (!stops.isNullOrEmpty()) {
            // go through all stops and remember the current one
            for (i in 0..<stops.size) {
                val lineStop: LineStop = stops[i]
                val plannedDepartureTs: Long? = lineStop.getPlannedDepartureTs()

                // when a stop departs on another day than the selected one, show that stop's weekday
                if (!daySelectedName.isNullOrEmpty() && plannedDepartureTs != null && plannedDepartureTs > 0L) {
                    val lineStopDate = Date(plannedDepartureTs)
                    val itemDayOfWeekName: String? = DateUtil.formatWeekdayInZone(lineStopDate, timeZone)
                    val isSameDay: Boolean = DateUtil.isSameDay(date, lineStopDate)
                    if ((daySelectedName != itemDayOfWeekName) && !isSameDay)
                        item.setDayOfWeek(itemDayOfWeekName)
                }
                // If several stops are flagged as current, the last one's index is used.
                if (lineStop.isCurrentStop) {
                    currentStopIndex = i
                }
            }
        }
        // This binds even when stops is null or empty, which can happen when updateStops is called
        // directly.
        binding.lineDetailsList.bindLineInfo(response, timeZone, item)
        // The cast requires a LinearLayoutManager on the list; the offset of 60 is in pixels from
        // the top.
        if (currentStopIndex != null) {  // scroll to the current stop, if one was found
            (binding.lineDetailsList.getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(currentStopIndex, 60)
        }
    }

    fun setHeader(item: PublicTransportTimetableItem) {
        // The item is stored first, because timeZone and updateStops read it later.
        this.item = item
        val header = item.header
        val footer = item.footer
        TransportBadgeUtils.bindBadge(footer, binding.header.transportationTypeIcon, binding.header.lineBadgeView, item)
        binding.header.title.setText(header)
        TextFormatUtils.applyText(binding.header.subtitle, item.agency)
    }

    fun setItemClickListener(itemClickListener: LineDetailsAdapter.ItemClickListener) {
        binding.lineDetailsList.setItemClickListener(itemClickListener)
    }
}
