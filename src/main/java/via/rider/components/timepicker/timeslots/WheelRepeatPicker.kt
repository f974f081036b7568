package via.rider.components.timepicker.timeslots

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import hinwech.neumunster.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import via.rider.components.timepicker.WheelAdapter
import via.rider.components.timepicker.WheelPicker
import via.rider.frontend.entity.ride.recurring.RecurringOption
import via.rider.frontend.entity.ride.recurring.RecurringType

/**
 * Wheel of the series types a ride can repeat with (one time, daily, weekly), in the order the
 * timeslots response offers them. Each row reads the option's title; the spoken description also
 * says when a daily or weekly series starts, taken from the ride's start time.
 */
class WheelRepeatPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WheelPicker<RecurringOption>(context, attrs, defStyleAttr) {

    private var options: List<RecurringOption> = emptyList()
    private var startTime: Date? = null
    private var listener: OnRepeatOptionSelectedListener? = null

    override val currentTimeText: String? get() = null

    override val defaultItemPosition: Int get() = 0

    fun setRepeatOptionSelectionListener(listener: OnRepeatOptionSelectedListener?) {
        this.listener = listener
    }

    /**
     * Puts [options] on the wheel and moves it, without reporting, to the option of
     * [selectedType], or to the first option when none matches.
     *
     * @param startTime Start of the ride, read in the spoken description of the options.
     */
    fun setOptions(options: List<RecurringOption>, selectedType: RecurringType?, startTime: Date?) {
        this.options = ArrayList(options)
        this.startTime = startTime
        setAdapter(WheelAdapter(this.options.map { formatItem(it) }))
        setSelectedItem(selectedType)
    }

    /** The option the wheel rests on; null while the wheel is empty. */
    fun getSelectedItem(): RecurringOption? = options.getOrNull(currentItemPosition)

    /** Moves the wheel, without reporting, to the option of [type] (the first option when none matches). */
    fun setSelectedItem(type: RecurringType?) {
        val position = options.indexOfFirst { it.type == type }
        setSelectedItemPosition(if (position >= 0) position else defaultItemPosition)
    }

    fun findOptionByType(type: RecurringType?): RecurringOption? = options.firstOrNull { it.type == type }

    /** Rows past the options (an empty wheel) are not reported. */
    override fun onItemSelected(position: Int, item: String?) {
        options.getOrNull(position)?.let { option ->
            listener?.onRepeatOptionSelected(option)
        }
    }

    override fun formatItem(value: RecurringOption): String = value.title.orEmpty()

    override fun setSelectedItemContentDescription(item: String?) {
        if (TextUtils.isEmpty(item)) {
            return
        }
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        val option = options.getOrNull(currentItemPosition)
        val seriesStart = option?.let { describeSeriesStart(it) }
        val text = if (seriesStart == null) item else "$item, $seriesStart"
        contentDescription = resources.getString(
            R.string.talkback_wheel_picker_item_description,
            text,
            adapter.getItemCount(),
        )
    }

    /** "Daily, starting …" or "Every Monday from …"; null for other types or without a start time. */
    private fun describeSeriesStart(option: RecurringOption): String? {
        val start = startTime ?: return null
        val startDate = DateFormat.getDateInstance(DateFormat.MEDIUM, getCurrentLocale()).format(start)
        return when (option.type) {
            RecurringType.D -> resources.getString(R.string.scheduler_daily_ride_pickup_date_info, startDate)
            RecurringType.W -> resources.getString(
                R.string.scheduler_weekly_ride_pickup_date_info,
                SimpleDateFormat("EEEE", getCurrentLocale()).format(start),
                startDate,
            )
            else -> null
        }
    }

    /** Told the option the rider picked on the wheel. */
    fun interface OnRepeatOptionSelectedListener {
        fun onRepeatOptionSelected(recurringOption: RecurringOption?)
    }
}
