/*
 * Shows a title and a horizontal row of seven weekday toggles, with the first day taken from the
 * device locale. On construction it builds the seven DayOfWeek items and passes them to the inner
 * RecurringRideDaysRecyclerView. Operating and selected days are forwarded to that view. When a
 * selection changes, the recycler first updates its own accessibility text. This layout then
 * rebuilds its contentDescription as the title followed by that text, so the order of those two
 * steps matters.
 */
package via.rider.components.timepicker.timeslots

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.os.ConfigurationCompat

import java.text.SimpleDateFormat
import java.time.temporal.WeekFields
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.joda.time.LocalDate

import via.rider.databinding.RecurringRideDaysBinding
import via.rider.infra.logging.ViaLogger

@StabilityInferred(parameters = 0)
class RecurringRideDaysLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var binding: RecurringRideDaysBinding

    companion object {
        private val LOGGER: ViaLogger = ViaLogger.getLogger(RecurringRideDaysLayout::class.java)

        private fun notifyDaysSelected(
            listener: DaysSelectedListener,
            layout: RecurringRideDaysLayout,
            it: List<DayOfWeek>
        ) {
            listener.onDaysSelected(it)
            // This runs after the recycler's dispatch has set its description, so the combined
            // text includes the new selection.
            layout.updateContentDescription()
        }
    }

    init {
        binding = RecurringRideDaysBinding.inflate(LayoutInflater.from(context), this, true)

        populateDays()
    }

    /**
     * i uses the Monday=1 to Sunday=7 numbering, and the resulting text becomes the day's letter
     * field.
     */
    private fun formatDayName(i: Int): String {
        return getDateFormat().format(LocalDate.now().withDayOfWeek(i).toDate())
    }

    private fun updateContentDescription() {
        contentDescription =
            "${binding.titleView.text} ${binding.recurringRideDaysView.contentDescription}"
        LOGGER.debug("contentDescription $contentDescription")
    }

    private fun getDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("EEEEE", Locale.getDefault())
    }

    /**
     * java.time returns Monday=1 to Sunday=7, matching Joda and DayOfWeek. Example: a US locale
     * gives 7, so the row starts on Sunday.
     */
    private fun getFirstDayOfWeek(): Int =
        WeekFields.of(ConfigurationCompat.getLocales(resources.configuration)[0]).firstDayOfWeek.value

    private fun setDays(days: List<DayOfWeek>) {
        binding.recurringRideDaysView.setDays(days)
    }

    fun populateDays() {
        var day: Int
        val days = ArrayList<DayOfWeek>()
        day = getFirstDayOfWeek()

        // This runs seven times. Joda wraps the next day from 7 back to 1, so starting at 7 the
        // order is 7,1,2,3,4,5,6.
        for (i in 1 until 8) {
            val dayName = formatDayName(day)

            // day stays within 1..7, so the name lookup finds an entry here.
            days.add(DayOfWeek(day, dayName, DayOfWeek.getDayNameById(day)!!))
            day = LocalDate.now().withDayOfWeek(day).plusDays(1).dayOfWeek().get()
        }

        setDays(days)
    }

    fun setSelectedDayFromDate(startTime: Date) {
        // Joda's dayOfWeek is 1..7 with Monday=1, the same index the adapter items carry.
        val day = LocalDate.fromDateFields(startTime).dayOfWeek

        binding.recurringRideDaysView.setSelectedDay(day)
        updateContentDescription()
    }

    fun setOnDaysSelectedListener(onDaysSelectedListener: DaysSelectedListener) {
        // Keeps a reference to the layout for the companion helper, which needs it to refresh the
        // description.
        val frag = this

        binding.recurringRideDaysView.setOnDaysSelectedListener { notifyDaysSelected(onDaysSelectedListener, frag, it) }
    }

    fun setOperatingDays(operatingDays: List<DayOfWeek.DayType>?) {
        binding.recurringRideDaysView.setOperatingDays(operatingDays)
    }

    fun setSelectedDays(selectedDays: List<DayOfWeek>?) {
        binding.recurringRideDaysView.setSelectedDays(selectedDays)
        updateContentDescription()
    }
}
