/*
 * Shows a row of day-of-week items in a RecyclerView and keeps each day's selected, start-day and
 * operating flags on the DayOfWeek objects themselves, so binding reads state that the other
 * methods wrote. setDays and setOperatingDays recompute which days are operating. selectDay marks
 * the single start day, and setSelectedDays or a tap toggles extra days. Those selection changes,
 * and clearing, report getSelectedDays to the listener and then redraw the list. Every adapter
 * registers itself in a weak set when it is constructed, which lets resetSelection clear toggled
 * days across all adapters that are still reachable.
 */
package via.rider.components.timepicker.timeslots

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import java.util.WeakHashMap
import via.rider.databinding.ItemDayOfWeekBinding
import via.rider.infra.logging.ViaLogger

class DayOfWeekAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    fun setDays(days: List<DayOfWeek>) {
        logger.debug("setDays " + days)
        
        // The incoming DayOfWeek references are kept rather than copied, so the flags set later
        // change the caller's objects too.
        this.days.clear()
        
        this.days.addAll(days)

        // Runs before the redraw so the new objects get their operating flags from the current
        // operatingDays before binding reads them.
        updateDayStates()

        this.notifyDataSetChanged()
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val day: DayOfWeek = days[position]
        val viewHolder: DayViewHolder = holder as DayViewHolder
        
        viewHolder.dayTextView.setText(day.letter)
        // A start day always shows as selected even when its own selected flag is false;
        // getSelectedDays applies the same rule.
        viewHolder.dayTextView.setSelected(day.selected == true || day.isStartDay == true)
        
        // Disabled for the start day and for a day that is not operating. onDayClicked ignores
        // taps on disabled views, so a start day can't be toggled off.
        viewHolder.dayTextView.setEnabled(day.isStartDay != true
                && day.isOperating == true)
        
        // set content description
        viewHolder.dayTextView.setContentDescription(day.getDisplayName())
        
        // Captures the DayOfWeek bound at this position, so a tap changes that object directly.
        viewHolder.dayTextView.setOnClickListener { v -> onDayClicked(day, this, v) }
    }
    
    override fun getItemCount(): Int {
        return days.size
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DayViewHolder(ItemDayOfWeekBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false))
    }
    
    class DayViewHolder : RecyclerView.ViewHolder {
        val dayTextView: TextView
        
        constructor(binding: ItemDayOfWeekBinding) : super(binding.getRoot()) {
            dayTextView = binding.tvDay
        }
    }

    /**
     * The shared DayOfWeek objects in display order; a day's list position is its adapter
     * position.
     */
    private val days: MutableList<DayOfWeek> = ArrayList<DayOfWeek>()
    private var onDaysSelectedListener: OnDaysSelectedListener? = null
    /**
     * Null or empty means every day counts as operating; entries are matched against days by
     * index.
     */
    private var operatingDays: List<DayOfWeek.DayType>? = null

    /**
     * Runs after days is initialised. Weak keys let a discarded adapter be garbage-collected
     * without unregistering.
     */
    init {
        liveAdapters.add(this)
    }

    /** Clears the days toggled on; the start day stays selected. */
    private fun clearSelectedDays() {
        // A list with no day toggled on is left as it is (a screen behind may hold no schedule to tell).
        if (days.none { it.selected == true }) return
        for (day in days) {
            day.selected = false
        }

        // Reports what remains, which holds only the start day if one is set.
        notifySelectionChanged()

        this.notifyDataSetChanged()
    }

    private fun notifySelectionChanged() {
        if (onDaysSelectedListener != null) {
            onDaysSelectedListener!!.onDaysSelected(getSelectedDays())
        }
    }
    
    fun getSelectedDays(): List<DayOfWeek> {
        // Builds a new list in display order holding the toggled days plus the start day. For
        // example, a start day at index 1 and a toggled day at index 3 gives both.
        val selectedDays: MutableList<DayOfWeek> = ArrayList<DayOfWeek>()
        for (day in days) {
            if (day.selected == true
                    || day.isStartDay == true) {
                selectedDays.add(day)
            }
        }
        return selectedDays
    }

    fun setOnDaysSelectedListener(onDaysSelectedListener: OnDaysSelectedListener) {
        this.onDaysSelectedListener = onDaysSelectedListener
    }
        
    fun setOperatingDays(operatingDays: List<DayOfWeek.DayType>?) {
        this.operatingDays = operatingDays
        
        updateDayStates()
        
        this.notifyDataSetChanged()
        
        logger.debug("setOperatingDays items: " + days)
    }
    
    private fun updateDayStates() {
        if (this.operatingDays != null && !operatingDays!!.isEmpty()) {
            // enable selected operating days
            for (day in days) {
                // Every day is reset first, so a day missing from a new operatingDays list loses
                // its flag.
                day.isOperating = false
            }
            
            for (day in days) {
                // Matches by index only. For example, operatingDays with indexes 2 and 3 leaves
                // just the days with index 2 or 3 operating.
                for (dayType in operatingDays!!) {
                    if (day.index == dayType.index) {
                        day.isOperating = true
                        break
                    }
                }
            }
        } else {
            // operation days not set, enable all days of week
            for (day in days) {
                day.isOperating = true
            }
        }
    }
    
    fun selectDay(dayIndex: Int) {
        for (day in days) {
            // Sets the flag on the matching index and clears it on all others; an index not in
            // days leaves no start day.
            day.isStartDay = day.index == dayIndex
        }
        
        notifySelectionChanged()
        
        this.notifyDataSetChanged()
    }
    
    fun setSelectedDays(selectedDays: List<DayOfWeek>?) {
        // A null list returns before notifying, so the listener hears nothing.
        if (selectedDays == null) {
            return
        }
        
        // set selected days
        for (day in days) {
            for (selectedDay in selectedDays) {
                if (day.index == selectedDay.index) {
                    day.selected = true
                    break
                }
            }
        }
        
        logger.debug("setSelectedDays items: " + days)
        
        notifySelectionChanged()
        
        this.notifyDataSetChanged()
    }
    
    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(DayOfWeekAdapter::class.java)

        /** The adapters still in use, so new timeslots can clear the days picked in all of them. */
        private val liveAdapters: MutableSet<DayOfWeekAdapter> = Collections.newSetFromMap(WeakHashMap())

        /** Clears the days the rider toggled on in every day-of-week list, e.g. when the timeslots change. */
        @JvmStatic
        fun resetSelection() {
            // Iterates a snapshot, so adapters added or collected while clearing don't disturb the
            // loop.
            for (adapter in liveAdapters.toList()) {
                adapter.clearSelectedDays()
            }
        }

        private fun onDayClicked(day: DayOfWeek, adapter: DayOfWeekAdapter?, v: View?) {
            if (v!!.isEnabled()) {
                // Toggles from the view's current state and writes the same value into the model,
                // so a later rebind shows it.
                val selected = !v.isSelected()
                // toggle selection
                v.setSelected(selected)
                day.selected = selected
                
                adapter!!.notifySelectionChanged()
            }
        }
    }
}
