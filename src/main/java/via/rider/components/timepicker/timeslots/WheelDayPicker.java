/*
 * Day wheel of the schedule picker: it turns a list of time slots into one entry per calendar day
 * and reports the chosen day to a DaySelectedListener. Days are kept as end-of-day Calendars, so
 * any two times on the same day compare equal and are deduplicated, sorted and looked up as one
 * day. The adapter holds 10 empty items, then the sorted day labels, then 10 more empty items, so
 * wheel position p maps to days[p - 10]. It also acts as the time wheel's DayChangeListener,
 * stepping one day forward or back toward a schedule's start and refreshing labels on a day
 * change.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import via.rider.components.timepicker.WheelAdapter;
import via.rider.components.timepicker.WheelPicker;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateFormats;
import via.rider.util.DateUtil;

public class WheelDayPicker extends WheelPicker<Date> implements DayChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(WheelDayPicker.class);

    private SimpleDateFormat dateFormat;
    /**
     * Sorted ascending by setDays; the day at index i sits at wheel position i + 10.
     */
    private List<Calendar> days = new ArrayList<>();
    private WheelAdapter adapter;
    private DaySelectedListener daySelectedListener;

    /**
     * Set to 0 by setDays and returned from getDefaultItemPosition.
     */
    private int defaultItemPosition;
    /**
     * Holds the last selected or set position for touch, advance and retreat handling;
     * setSelectedItemPosition and onItemSelected keep it current.
     */
    private int currentPosition = 0;

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WheelDayPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFormatAndAdapter();
    }

    /**
     * Day slot time for given day
     */
    private Calendar toEndOfDayCalendar(Date date) {
        Calendar res = Calendar.getInstance();
        res.setTime(date);
        // For a Gregorian calendar getMaximum gives 23, 59 and 59, with millis at 0. So 10:15 and
        // 18:40 on one day both become 23:59:59.000 and compare equal.
        res.set(Calendar.HOUR_OF_DAY, res.getMaximum(Calendar.HOUR_OF_DAY));
        res.set(Calendar.MINUTE, res.getMaximum(Calendar.MINUTE));
        res.set(Calendar.SECOND, res.getMaximum(Calendar.SECOND));
        res.set(Calendar.MILLISECOND, 0);

        return res;
    }

    private Date getDateAtPosition(int position){
        // skip the leading empty items
        int adjustedPosition = position - 10;
        // Example: position 12 gives days[2]. Position 5, in the leading padding, and any position
        // past the last day give null.
        if(days.size() > adjustedPosition && adjustedPosition >=0) {
            return days.get(adjustedPosition).getTime();
        } else {
            return  null;
        }
    }

    private List<String> buildPaddedItems(List<Calendar> timeSlots){
        return new ArrayList<String>() {{
            addAll(getEmptyItems());    //Prepend 10 empty items.
            addAll(formatDayLabels(timeSlots));
            addAll(getEmptyItems());    //Append 10 empty items.
        }};
    }

    /**
     * Format day labels based on 'dateFormat', which itself is impacted by the timeslots format (pickup vs range)
     */
    private List<String> formatDayLabels(List<Calendar> timeSlots) {

        Date currentDate = new Date();
        // The labels are sorted the same way setDays sorts days, so label order matches days even
        // when the input is unsorted. One current time is used for every label.
        List<Calendar> sortedTimeSlots = new ArrayList<>(timeSlots);
        sortedTimeSlots.sort(new Comparator<Calendar>() {
            @Override
            public int compare(Calendar date1, Calendar date2) {
                return date1.compareTo(date2);
            }
        });

        List<String> dayLabels = new ArrayList<>();
        for (Calendar date : sortedTimeSlots) {

            String dayText = formatDayText(currentDate, date.getTime());

            dayLabels.add(dayText);
        }
        return dayLabels;
    }

    private void initFormatAndAdapter() {
        this.dateFormat = DateFormats.dateTimeWithYearFormat();
        adapter = new WheelAdapter();
        setAdapter(adapter);
    }

    @Override
    protected void skipEmptyItem(int position, String text){
        String emptyItem = getResources().getString(R.string.scheduler_empty_item);
        // Only an item whose text equals the scheduler_empty_item string is moved; a real day is
        // left alone.
        if(text.equals(emptyItem)){
            // Example with 3 days: the adapter has 23 items and real days sit at 10 to 12. A stop
            // at 0 to 9 jumps to 10, and a stop at 13 to 22 jumps to 12, which is count minus 11.
            // The new selection is reported again so listeners see the corrected day.
            if(position < 10){
                //Skip to first legit item if empty spaces are hit.
                setSelectedItemPosition(10);
                onItemSelected(10, adapter.getItemText(10));
            } else if (position >= adapter.getItemCount() - 10){
                //Skip to last legit item if empty spaces are hit.
                int newCurrentPosition = adapter.getItemCount() - 11;
                setSelectedItemPosition(newCurrentPosition);
                onItemSelected(newCurrentPosition, adapter.getItemText(newCurrentPosition));
            }
        }
    }

    @Override
    protected void onItemSelected(int position, String name) {
        // keep track of the actual position of the currently selected time
        currentPosition = position;
        // Padding positions give a null date, which is passed to the listener as is.
        Date date = getDateAtPosition(currentPosition);
        if(daySelectedListener != null){
            daySelectedListener.onDaySelected(this, position, name, date);
        }
    }

    @Override
    protected String formatItemText(Date date){
        String formattedDate = formatDayText(new Date(), date);

        return formattedDate;
    }

    protected String formatDayText(Date currentDate, Date date){

        String dateText;

        // With showNow on, a day for which DateUtil.isDateBefore(currentDate, date) is false gets
        // the today string instead of a formatted date.
        if (isShowNow() && !DateUtil.isDateBefore(currentDate, date)) {
            dateText = getCurrentTimeText();
        } else {
            dateText = dateFormat.format(date);
        }

        return dateText;
    }

    public void resetToToday(){
        setSelectedItemPosition(10);
    }

    public void loadDays(List<Date> dates, TimeslotFormatType timeslotFormatType){

        // RANGE slots get the date-time-with-year format and any other format type gets the
        // date-only format. The format applies to labels built after this.
        if (TimeslotFormatType.RANGE.equals(timeslotFormatType)){
            dateFormat =DateFormats.dateTimeWithYearFormat();
        } else {
            dateFormat = DateFormats.dateFormat();
        }

        // The default date lowerLimit.
        if(ListUtils.isEmpty(dates)){
            // A null or empty list yields a single entry for today.
            dates = Collections.singletonList(new Date());
        }

        // Each date becomes its end-of-day Calendar and duplicates are dropped, so several slots
        // on one day give a single entry. The result then reaches setDays through the inherited
        // subscribe helper.
        subscribe(Observable.fromIterable(dates)
                .map(date -> toEndOfDayCalendar(date))
                .distinct(),
                this::setDays
        );
    }

    @Override
    public void onDayChanged() {
        // when the day changes, refresh the labels so that the current day is displayed as "Today"
        refreshItems();
    }

    @Override
    public void advanceToScheduledDay(@Nullable RideSchedule schedule){
        // Stepping forward needs a later day, i.e. currentPosition below adapter count minus 11,
        // the last real day. It moves one day per call, and only when the current day is before
        // the schedule's start.
        if(adapter != null && adapter.getItemCount() - 11 > currentPosition && schedule != null){
            if(DateUtil.isDateBefore(getCurrentDate(), schedule.getStartTime())){
                currentPosition = currentPosition  + 1;
                setSelectedItemPosition(currentPosition);
            }
        }
    }

    @Override
    public void retreatToScheduledDay(@Nullable RideSchedule schedule){
        // Works like advancing in reverse. Position 10 is the first real day, so there is no step
        // back from it, and the wheel moves only when the current day is after the schedule's
        // start.
        if(currentPosition > 10 && schedule != null){
            if(DateUtil.isDateAfter(getCurrentDate(), schedule.getStartTime())){
                currentPosition = currentPosition  - 1;
                setSelectedItemPosition(currentPosition);
            }
        }
    }

    public Date getCurrentDate() {
        // Reads the wheel's own current position rather than currentPosition, and yields null
        // while on padding.
        return getDateAtPosition(super.getCurrentItemPosition());
    }

    @Override
    public String getCurrentTimeText() {
        return getResources().getString(R.string.scheduler_today);
    }

    public List<Calendar> getDays() {
        
        // Returns the internal list itself rather than a copy, so a caller's changes alter the
        // picker's days.
        if (days == null){
            return new ArrayList<>();
        }

        return days;
    }

    @Override
    public int getDefaultItemPosition() {
        return defaultItemPosition;
    }

    public Date getFirstAvailableDate() {
        // The days are sorted, so index 0 is the earliest day at 23:59:59. With no days, the
        // current time is returned.
        if (days != null && !days.isEmpty()) {
            return days.get(0).getTime();
        } else {
            return new Date();
        }
    }

    public Date getLastAvailableDate() {
        if(days != null && !days.isEmpty()) {
            return days.get(days.size() - 1).getTime();
        } else {
            return new Date();
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Puts the date picker description in front of the content description that the base class
        // set.
        String contentDescription = getContext().getString(R.string.talkback_date_picker_description) + ", " + info.getContentDescription();
        info.setContentDescription(contentDescription);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On touch down, notify the listener and re-send the current selection.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            // Without a listener nothing extra happens. With one, scrolling stops and
            // currentPosition is reported again. The event always goes on to the base class.
            if(daySelectedListener != null) {
                daySelectedListener.onPressStart();
                abortScrolling();
                logger.debug("CHECK_NOW, mNewCurrentPosition = " + currentPosition);
                onItemSelected(currentPosition, itemAdapter.getItemText(currentPosition));
            }
        }

        return super.onTouchEvent(event);
    }

    public void setDays(List<Calendar> dates){

        // When today is among the days, the end-of-day entry of WheelPicker.referenceDate is removed.
        if (!ListUtils.isEmpty(dates) && dates.contains(toEndOfDayCalendar(new Date())) &&
                dates.contains(toEndOfDayCalendar(WheelPicker.referenceDate))) {
            // The removal works because end-of-day Calendars compare equal. It changes the passed
            // list, which the adapter data below is built from.
            dates.remove(toEndOfDayCalendar(WheelPicker.referenceDate));
        }

        this.days.clear();
        this.days.addAll(dates);
        // Sorting days here and sorting labels in formatDayLabels keep position p and days[p - 10]
        // on the same day.
        Collections.sort(this.days);
        adapter.setData(buildPaddedItems(dates));
        // Every load selects position 10, the earliest day.
        setSelectedItemPosition(10);
        defaultItemPosition = 0;
    }

    /**
     * Selects the item matching the given time stamp.
     * Non-positive values are ignored.
     * @param timestamp indicates the new selection for this day picker
     */
    public void setItemByTimestamp(long timestamp){
        if (timestamp > 0) {
            int matchingPosition = findPositionOf(new Date(timestamp));
            setSelectedItemPosition(matchingPosition);
        }
    }

    /**
     * The wheel position of the day holding date, leading padding included, or -1 when the date
     * is null or on none of the days. A day at index 2 of the list is at position 12.
     */
    public int indexOfDate(@Nullable Date date) {
        if (date == null) {
            return -1;
        }
        // Any time on the day matches, since the lookup uses the same end-of-day form as the
        // stored days.
        int index = days.indexOf(toEndOfDayCalendar(date));
        return index < 0 ? -1 : index + 10;
    }

    public void setOnDaySelectedListener(DaySelectedListener daySelectedListener){
        this.daySelectedListener = daySelectedListener;
    }

    @Override
    public void setSelectedItemPosition(int position) {
        super.setSelectedItemPosition(position);
        // Keeps currentPosition in step with programmatic moves, which advance, retreat and touch
        // handling read.
        currentPosition = position ;
    }


    public interface DaySelectedListener{
        void onDaySelected(WheelDayPicker picker, int position, String name, Date date);
        /**
         * Optional; RideSchedulePicker uses it to refresh the time wheel on touch down.
         */
        default void onPressStart(){}
    }

}
