/*
 * Horizontal RecyclerView that owns a DayOfWeekAdapter, created in init. Each public method
 * reaches the adapter through a safe cast, so it does nothing if a different adapter is set. After
 * each selection change it rewrites its contentDescription from the adapter's selected days.
 */
package via.rider.components.timepicker.timeslots

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import hinwech.neumunster.R

@StabilityInferred(parameters = 0)
class RecurringRideDaysRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = DayOfWeekAdapter()
    }

    private fun setDaysContentDescription(selectedDays: List<DayOfWeek>?) {
        val stringBuilder = StringBuilder()

        // A null or empty selection clears the description. Example: Monday and Wednesday selected
        // give "Monday Wednesday " followed by the talkback_selected string.
        if (!selectedDays.isNullOrEmpty()) {
            selectedDays.forEach { stringBuilder.append(it.getDisplayName()).append(" ") }
            stringBuilder.append(context.getString(R.string.talkback_selected))
        }

        contentDescription = stringBuilder
    }

    private fun dispatchDaysSelected(listener: DaysSelectedListener, selectedDays: List<DayOfWeek>) {
        // The description is set before the listener runs, so a parent reading it in the callback
        // sees the new value.
        setDaysContentDescription(selectedDays)
        listener.onDaysSelected(selectedDays)
    }

    fun setDays(days: List<DayOfWeek>) {
        val adapter = adapter as? DayOfWeekAdapter

        adapter?.setDays(days)
    }

    fun setOnDaysSelectedListener(onDaysSelectedListener: DaysSelectedListener) {
        val recycler = this

        (adapter as? DayOfWeekAdapter)?.setOnDaysSelectedListener { recycler.dispatchDaysSelected(onDaysSelectedListener, it) }
    }

    fun setOperatingDays(operatingDays: List<DayOfWeek.DayType>?) {
        (adapter as? DayOfWeekAdapter)?.setOperatingDays(operatingDays)
    }

    fun setSelectedDay(dayIndex: Int) {
        (adapter as? DayOfWeekAdapter)?.let {
            it.selectDay(dayIndex)
            // The description is read back from the adapter after selectDay, so it shows the
            // adapter's resulting selection rather than only dayIndex.
            setDaysContentDescription(it.getSelectedDays())
        }
    }

    fun setSelectedDays(selectedDays: List<DayOfWeek>?) {
        (adapter as? DayOfWeekAdapter)?.let {
            it.setSelectedDays(selectedDays)
            setDaysContentDescription(it.getSelectedDays())
        }
    }
}
