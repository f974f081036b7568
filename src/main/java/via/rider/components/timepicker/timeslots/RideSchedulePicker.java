/*
 * Combines a day wheel and a time wheel, inflated from one layout, into a single schedule picker,
 * and turns their joint selection into a RideSchedule. Styled attributes set both wheels' text
 * size, colors and visible item count, plus the selection line color and horizontal padding. Each
 * day change is passed to the time wheel, and each selection change on either wheel is pushed to
 * the ScheduleChangeListener as a freshly built RideSchedule. Callers load data through
 * setTimeSlots, which also restarts the count of wheel initialization reports; the initialization
 * listener is called once both wheels have reported. The day wheel has 10 padding items before its
 * first real day, which is why selection code checks positions against 10.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.AttributeIds;
import via.rider.components.timepicker.WheelPicker;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.infra.logging.ViaLogger;

/**
 * A wrapper for {@link WheelTimePicker} and {@link WheelDayPicker} for convenience.
 */
public class RideSchedulePicker extends LinearLayout implements WheelPicker.PickerInitializedListener {

    private static final ViaLogger logger = ViaLogger.getLogger(RideSchedulePicker.class);

    /**
     * Handed to the time wheel by setTimeSlots in place of a null interval.
     */
    private static final Long defaultInterval = 1800L;

    private View upperSelectionLine;
    private View bottomSelectionLine;
    public WheelDayPicker dayPicker;
    public WheelTimePicker timePicker;
    private View disablerView;

    private ScheduleChangeListener scheduleListener;

    private WheelPicker.PickerInitializedListener initializationListener;

    /**
     * Counts onPickerInitialized reports from the two wheels since construction or the last
     * setTimeSlots call; reaching 2 releases the initialization listener.
     */
    private int initializedCount = 0;

    /**
     * Copied into each RideSchedule built by getRideSchedule; stays OT until setRecurringType
     * changes it.
     */
    private RecurringType recurringType = RecurringType.OT;

    public RideSchedulePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RideSchedulePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RideSchedulePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflating attaches the layout's children to this view, so the findViewById calls below
        // must come after it.
        inflate(context, R.layout.single_day_picker, this);

        upperSelectionLine = findViewById(R.id.upperSelectionLine);
        bottomSelectionLine = findViewById(R.id.bottomSelectionLine);
        disablerView = findViewById(R.id.schedulerTimePickerDisabler);

        dayPicker = findViewById(R.id.daysPicker);
        // Both wheels report to this view, which counts their reports in onPickerInitialized.
        dayPicker.setPickerInitializationFinishedListener(this);

        timePicker = findViewById(R.id.tpTimePicker);
        timePicker.setPickerInitializationFinishedListener(this);

        if (attrs != null) {
            // Styled attributes are read only when the view comes from XML. Each value falls back
            // to a resource or a constant, such as 5 visible items, and without attrs the padding
            // is left untouched.
            final TypedArray arr = getContext().obtainStyledAttributes(attrs, AttributeIds.rideSchedulePickerAttrs);

            // indices into the styleable attribute array
            final int color = arr.getColor(7, ContextCompat.getColor(context, R.color.scheduler_default_item_text_color));
            final int selectedTextColor = arr.getColor(3, ContextCompat.getColor(context, R.color.colorPreschedulingPrimary));
            final int upperTextSize = arr.getDimensionPixelSize(8, getResources().getDimensionPixelSize(R.dimen.scheduler_picker_text_size));
            final int visibleItemCount = arr.getInteger(9, 5);

            dayPicker.setItemTextSize(upperTextSize);
            timePicker.setItemTextSize(upperTextSize);

            dayPicker.setItemTextColor(color);
            timePicker.setItemTextColor(color);

            dayPicker.setSelectedItemTextColor(selectedTextColor);
            timePicker.setSelectedItemTextColor(selectedTextColor);

            dayPicker.setVisibleItemCount(visibleItemCount);
            timePicker.setVisibleItemCount(visibleItemCount);

            final int selectionLineColor = arr.getColor(5, ContextCompat.getColor(context, R.color.colorPreschedulingPrimary));

            upperSelectionLine.setBackgroundColor(selectionLineColor);
            bottomSelectionLine.setBackgroundColor(selectionLineColor);

            // Sets horizontal padding only; top and bottom are forced to 0 whatever the layout
            // set.
            int pickerPaddings = arr.getDimensionPixelSize(6, 0);
            setPadding(pickerPaddings, 0, pickerPaddings, 0);
            // The TypedArray is recycled after its last read, so no read may be moved below this
            // line.
            arr.recycle();
        }

        dayPicker.setOnDaySelectedListener(new WheelDayPicker.DaySelectedListener() {
            @Override
            public void onPressStart(){
                // A touch on the day wheel refreshes the time wheel's labels before any new day is
                // reported.
                timePicker.refreshItems();
            }

            @Override
            public void onDaySelected(WheelDayPicker picker, int position, String name, java.util.Date date) {
                logger.debug("CHECK_NOW, onDaySelected");
                // The time wheel reloads for the new day first and reports whether the expected
                // schedule changed. This order lets the listener see the expected-change event
                // before the new RideSchedule.
                boolean isExpectedScheduleChanged = timePicker.onDayChanged2(date);
                notifyScheduleListener(isExpectedScheduleChanged);
                sendRideSchedule();

            }
        });

        // Lets the time wheel call the day wheel's DayChangeListener methods, which refresh its
        // labels or step the day one position forward or back.
        timePicker.setDayChangeListener(dayPicker);

        timePicker.setScheduleListener(new RideScheduleListener() {
            @Override
            public void onScheduleChanged(@Nullable RideSchedule rideSchedule) {
                logger.debug("CHECK_NOW, onScheduleChanged: "  + dayPicker.getCurrentDate());
                // A start time of 0 or 1 ms counts as no real selection. Only a real start resyncs
                // the time wheel to the day wheel's date and raises the expected-change event. The
                // current schedule is sent either way and may be null.
                if(rideSchedule != null && rideSchedule.getStartTime() != null && rideSchedule.getStartTime().getTime() > 1){
                    timePicker.onDayChanged2(dayPicker.getCurrentDate());
                    notifyScheduleListener(true);
                }
                sendRideSchedule();
            }
        });
    }

    private void notifyScheduleListener(boolean isExpectedToChanged) {
        if (isExpectedToChanged && scheduleListener != null) {
            scheduleListener.onExpectedScheduleChanged();
        }
    }

    private void sendRideSchedule(){
        if (scheduleListener != null) {
            // The schedule is rebuilt on every send, so listeners get null while either wheel
            // lacks a real selection.
            scheduleListener.onScheduleChanged(this.getRideSchedule());
        }
    }

    /**
     * Default delegation of picker state notifications from the sub-pickers to the parent component.
     * @see WheelPicker.PickerInitializedListener#onPickerInitialized
     */
    @Override
    public void onPickerInitialized() {
        initializedCount++;
        // both sub-pickers (day and time) have to report before the listener is notified
        if (initializedCount >= 2) {
            // Because the check is >=, every report after the second also reaches the listener
            // until setTimeSlots resets the count.
            if (initializationListener != null) {
                logger.debug("Picker initialized: " + initializedCount);
                initializationListener.onPickerInitialized();
            }
        }
    }

    public void releasePickers(){
        if(dayPicker != null){
            dayPicker.release();
        }
        if(timePicker != null){
            timePicker.release();
        }
    }

    /**
     * Delegates to the time picker to find an available start time on the given date.
     * @param date Desired date for which the nearest available is looked for.
     * @return Date returned by the time picker.
     */
    public Date getNearestAvailableTime(Date date) {
        return timePicker.findStartTimeOnDate(date);
    }

    public Date getDate(){
        Date date = dayPicker.getCurrentDate();
        Date selectedTime = timePicker.getSelectedStartTime();
        // A selected time of 1 ms or less is returned unchanged instead of being merged. Otherwise
        // the day's date keeps its calendar day and takes the wheel's hour, minute and second.
        // Example: a day at 23:59:59 plus a selected 08:30:00 gives that day at 08:30:00.
        if (selectedTime.getTime() > 1) {
            date.setHours(selectedTime.getHours());
            date.setMinutes(selectedTime.getMinutes());
            date.setSeconds(selectedTime.getSeconds());
            return date;
        } else {
            return selectedTime;
        }
    }

    public List<Calendar> getDays(){
        return dayPicker.getDays();
    }

    public Date getFirstAvailableDate(){
        return dayPicker.getFirstAvailableDate();
    }

    public Date getLastAvailableDay(){
        return dayPicker.getLastAvailableDate();
    }

    public Date getLastAvailableTimeSlot() {
        return timePicker.getLastAvailableTimeSlot();
    }

    @Nullable
    public RideSchedule getRideSchedule(){
        Date currentSelectedDate = dayPicker.getCurrentDate();
        Date selectedStartTime = timePicker.getSelectedStartTime();
        logger.verbose("Date is " + currentSelectedDate + " and selectedStartTime is " + selectedStartTime);
        // A schedule exists only when the day wheel is on a real day and the time wheel has a
        // start time above 1 ms; otherwise null is returned.
        if (currentSelectedDate != null && selectedStartTime != null && selectedStartTime.getTime() > 1) {
            Date selectedEndTime = timePicker.getSelectedEndTime();
            currentSelectedDate.setHours(selectedEndTime.getHours());
            currentSelectedDate.setMinutes(selectedEndTime.getMinutes());
            currentSelectedDate.setSeconds(selectedEndTime.getSeconds());
            // The end time is placed on the selected day. If that lands before the start, the slot
            // crosses midnight and the end moves to the next day. Example: start 23:30 and end
            // 00:15 give an end at 00:15 the following day.
            if (currentSelectedDate.before(getDate())) {
                currentSelectedDate.setDate(currentSelectedDate.getDate() + 1);
            }
            // The third argument re-reads the day wheel, which gives the selected day's end-of-day
            // date without the end-time changes made above.
            return new RideSchedule(getDate(), currentSelectedDate, dayPicker.getCurrentDate(), timePicker.getFormattedTimeFrame(), recurringType,timePicker.getTimeslotFormatType(),null);
        }
        return null;
    }

    /**
     * The end date of a recurring series covers its whole last day, so the time is moved to the
     * end of that day.
     */
    public Date normalizeEndDate(Date date) {
        // Calendar.getInstance uses the default time zone, so the end of day is local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public Date getSelectedDay(){
        return dayPicker.getCurrentDate();
    }

    public TimeslotFormatType getTimeslotFormatType(){
        if (timePicker != null){
            return timePicker.getTimeslotFormatType();
        }
        // Without a time wheel the format falls back to RANGE.
        return TimeslotFormatType.RANGE;
    }

    public void resetToNow(){
        // Recenters the time wheel and puts the day wheel back on position 10, its first real day.
        timePicker.resetToCenter();
        dayPicker.resetToToday();
    }

    public void selectDate(long timestamp){
        if(timestamp > 0){
            Date date = new Date(timestamp);
            if (dayPicker.getItemCount() > 0) {
                int indexOfDay = dayPicker.findPositionOf(date);

                logger.debug("selectDate, date = " + date);
                logger.debug("selectDate, indexOfDay = "+indexOfDay);

                // Only a position at or past the 10 leading padding items is selected; anything
                // lower leaves the current day in place. The time wheel below still follows
                // whichever day is selected.
                if (indexOfDay - 10 >= 0) {
                    dayPicker.setSelectedItemPosition(indexOfDay);
                }

                logger.debug("selectDate, selectDate = " + dayPicker.getCurrentDate());
                timePicker.setCurrentDate(dayPicker.getCurrentDate());

                // A timestamp of exactly 1 sets the day but selects no start time.
                if (timestamp > 1) {
                    timePicker.selectClosestStartTime(timestamp);
                }
            } else {
                logger.warning("selectDate, Cannot find index of day as day picker is still empty");
            }
        } else {
            logger.debug("CHECK_NOW, selectDate");
        }
    }

    /**
     * Selects the last timeslot before or at the given timestamp.
     * @param timestamp used to select the closest and most adequate timeslot in the current existing schedule
     */
    public void selectTimeslotBeforeOrAt(long timestamp) {
        if (timestamp > 0) {
            Date date = new Date(timestamp);
            if (dayPicker.getItemCount() > 0) {
                int indexOfDay = dayPicker.findPositionOf(date);

                logger.debug("selectTimeslotBeforeOrAt, date = " + date);
                logger.debug("selectTimeslotBeforeOrAt, indexOfDay = "+indexOfDay);

                // Handles the day the same way as selectDate. Only the time choice differs: it
                // takes the last start at or before the timestamp.
                if (indexOfDay - 10 >= 0) {
                    dayPicker.setSelectedItemPosition(indexOfDay);
                }

                logger.debug("selectTimeslotBeforeOrAt, selectDate = " + dayPicker.getCurrentDate());
                timePicker.setCurrentDate(dayPicker.getCurrentDate());

                if (timestamp > 1) {
                    timePicker.selectLastStartTimeBefore(timestamp);
                }
            } else {
                logger.warning("selectTimeslotBeforeOrAt, Cannot find index of day as day picker is still empty");
            }
        } else {
            logger.warning("selectTimeslotBeforeOrAt, timestamp is invalid");
        }
    }

    public void setTimeSlots(List<Date> timeSlots, Long interval, TimeslotFormatType timeslotFormatType,
                             long externalOTStartTimeMillis){
        logger.debug("timeslots parameter = " + timeSlots.size());
        if(dayPicker != null && timePicker != null) {
            // Restarting the count lets the initialization listener fire again once both wheels
            // report on the new data.
            initializedCount = 0;
            dayPicker.loadDays(timeSlots, timeslotFormatType);
            // Both wheels get the same slots and format type; the day wheel keeps one entry per
            // calendar day.
            timePicker.setSchedules(timeSlots, interval == null ? defaultInterval : interval, timeslotFormatType,
                    externalOTStartTimeMillis);

            logger.debug("CHECK_NOW, setTimeSlots = " + dayPicker.getCurrentDate());
            // Aligns the time wheel to whatever day the day wheel has selected after loading.
            timePicker.setCurrentDate(dayPicker.getCurrentDate());
        } else {
            logger.debug("CHECK_NOW, setTimeSlots");
        }
    }

    public void setPickerDisabled(boolean disabled) {
        // VISIBLE shows the disabler view from the layout; GONE hides it and takes it out of
        // layout.
        disablerView.setVisibility(disabled ? View.VISIBLE : View.GONE);
    }

    public void setPickerInitializationFinishedListener(WheelPicker.PickerInitializedListener listener) {
        initializationListener = listener;
    }

    public void setRecurringType(RecurringType recurringType) {
        this.recurringType = recurringType;
    }

    public void setScheduleListener(ScheduleChangeListener listener){
        scheduleListener = listener;
    }

    public void setShowNow(boolean showNow){
        dayPicker.setShowNow(true);
        timePicker.setShowNow(showNow);
    }

    public void setTextSize(int textSize) {
        // Does nothing when either wheel is missing.
        if(dayPicker != null && timePicker != null){
            dayPicker.setItemTextSize(textSize);
            timePicker.setItemTextSize(textSize);
        }
    }
}
