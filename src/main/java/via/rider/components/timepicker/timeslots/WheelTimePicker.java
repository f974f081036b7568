/*
 * Shows a scrolling wheel of ride time slots built from a list of start dates, and keeps a list of
 * start/end slots in which slot i sits at wheel position i + 10, after the leading padding rows.
 * setSchedules builds the slots and their labels, installs a new adapter and picks a default
 * position. The selection helpers map a timestamp to the nearest slot, or to the latest slot not
 * after it, and scroll there. While scrolling, onItemCurrentScroll2 compares each slot it reaches
 * with the one selected before and tells the day listener whether it moved earlier or later;
 * onItemSelected passes the settled slot to the schedule listener.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

import via.rider.components.timepicker.WheelPicker;
import via.rider.components.timepicker.WheelAdapter;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.util.DateUtil;

public class WheelTimePicker extends WheelPicker<Date> {

    private final ViaLogger logger = ViaLogger.getLogger(WheelTimePicker.class);

    private DayChangeListener dayChangeListener;
    private ScheduleChangeListener scheduleListener;

    /**
     * Slot the wheel was last on; onItemCurrentScroll2 compares each newly reached slot with it to
     * choose between onPreviousDay and onNextDay, and every setSelectedItemPosition call
     * overwrites it.
     */
    private RideSchedule selectedSchedule;
    /**
     * Filled by buildSchedules; entry i is shown at wheel position i + 10, and a start time of 1
     * ms stands for the now item.
     */
    private List<RideSchedule> schedules;
    /**
     * RANGE shows start–end labels and makes getSelectedEndTime read the slot's end time; any
     * other value shows and returns the start time only.
     */
    private TimeslotFormatType timeslotFormatType;

    public WheelTimePicker(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelTimePicker(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public WheelTimePicker(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Day last recorded through setCurrentDate; onDayChanged2 reselects a slot only when a new
     * date falls on a different calendar day from this one.
     */
    private Date mCurrentDate = null;

    /**
     * Returns the start or end time of the slot that ranks first under the comparator, looking
     * only at slots on the same calendar day as time and falling back to all slots when that day
     * has none. Example: slots at 09:00 and 10:00 today and 09:00 tomorrow, time 09:40 today,
     * distance comparator: today's two are kept, 10:00 is 20 minutes away against 40, so 10:00
     * wins. schedules must be non-empty, or get(0) throws.
     */
    private Date findClosestTime(final long time, final Comparator<RideSchedule> closestTimeComparator, TimeSlotPoint timeSlotPoint) {

        final Date pickedTime = new Date(time);
        final List<RideSchedule> filteredSchedules = new ArrayList<>();

        // find the closest day, as we can have future schedules
        logger.debug("CHECK_NOW, findClosestValue start, " + schedules.size());
        for (RideSchedule schedule : schedules) {
            if (isSameDay(pickedTime, timeSlotPoint == TimeSlotPoint.StartTime ? schedule.getStartTime() : schedule.getEndTime())) {
                filteredSchedules.add(schedule);
            }
        }

        logger.debug("CHECK_NOW, findClosestValue end");
        if (filteredSchedules.isEmpty()) {
            filteredSchedules.addAll(schedules);
        }

        // The sort runs on a copy, so the order of schedules, which fixes the wheel positions, is
        // left unchanged.
        Collections.sort(filteredSchedules, closestTimeComparator);

        if (timeSlotPoint == TimeSlotPoint.StartTime) {
            return filteredSchedules.get(0).getStartTime();
        } else {
            return filteredSchedules.get(0).getEndTime();
        }
    }

    /**
     * Walks the slots from the end and returns the first start time at or before time, which is
     * the latest one only when schedules is in ascending order; when the loop finds none it
     * returns the given time itself.
     */
    private Date findLastStartTimeBefore(final long time) {
        final Date pickedTime = new Date(time);
        final List<RideSchedule> filteredSchedules = new ArrayList<>(schedules);

        for (int i = filteredSchedules.size() - 1; i > 0; i--) {
            Date currentSchedule = filteredSchedules.get(i).getStartTime();
            if (currentSchedule.compareTo(pickedTime) == 0 ||
                    currentSchedule.before(pickedTime)) {
                return currentSchedule;
            }
        }

        return pickedTime;
    }

    /**
     * RANGE renders the shifted start and end as one interval; other types render only the shifted
     * start. diffTime changes the label only, not the stored slot times.
     */
    private String formatScheduleText(RideSchedule schedule, TimeslotFormatType timeslotFormatType, long diffTime) {
        if (TimeslotFormatType.RANGE.equals(timeslotFormatType)) {
            return DateUtil.formatTimeInterval(offsetDate(schedule.getStartTime(), diffTime), offsetDate(schedule.getEndTime(), diffTime));
        } else {
            return DateUtil.formatTimeCached(offsetDate(schedule.getStartTime(), diffTime));
        }
    }

    /**
     * Returns the wheel position of the slot whose start is nearest givenTime, preferring slots on
     * givenTime's day, and stores that slot in selectedSchedule. Example: slots at 08:00, 08:30
     * and 09:00 with givenTime 08:40: 08:30 is 10 minutes away, so index 1 gives position 11. With
     * no slots the result is 10.
     */
    private int getClosestItemPosition(long givenTime) {
        int closestItemStartTime = 0;
        if (schedules != null && !schedules.isEmpty()) {
            logger.debug("CHECK_NOW, getClosestItemStartTime start");
            Date floorStartTime = findClosestTime(givenTime, (a, b) -> Long.compare(Math.abs(a.getStartTime().getTime() -
                    givenTime), Math.abs(b.getStartTime().getTime() - givenTime)), TimeSlotPoint.StartTime);

            // findClosestTime returns only a Date, so this loop maps it back to the first slot in
            // list order that has the same start time.
            for (int i = 0; i < schedules.size(); i++) {
                RideSchedule schedule = schedules.get(i);
                if (schedule.getStartTime().equals(floorStartTime)) {
                    closestItemStartTime = i;
                    break;
                }
            }
            logger.debug("CHECK_NOW, getClosestItemStartTime end");

        }
        if (!ListUtils.isEmpty(schedules) && schedules.size() >= closestItemStartTime - 1) {
            selectedSchedule = schedules.get(closestItemStartTime);
        }
        // Adds 10 to skip the leading padding rows of the wheel.
        return closestItemStartTime + 10;
    }

    /**
     * Works like getClosestItemPosition but targets the latest start at or before givenTime; when
     * no slot matches, the index stays 0 and the result is position 10.
     */
    private int getClosestItemPositionBefore(long givenTime) {
        int closestItemStartTime = 0;
        if (schedules != null && !schedules.isEmpty()) {
            logger.debug("CHECK_NOW, getClosestItemStartTime start");

            Comparator<RideSchedule> startTimeComparator = (a, b) -> Long.compare(Math.abs(a.getStartTime().getTime() -
                    givenTime), Math.abs(b.getStartTime().getTime() - givenTime));

            Date floorStartTime = findLastStartTimeBefore(givenTime);

            for (int i = 0; i < schedules.size(); i++) {
                RideSchedule schedule = schedules.get(i);
                if (schedule.getStartTime().equals(floorStartTime)) {
                    closestItemStartTime = i;
                    break;
                }
            }
            logger.debug("CHECK_NOW, getClosestItemStartTime end");

        }
        if (!ListUtils.isEmpty(schedules) && schedules.size() >= closestItemStartTime - 1) {
            selectedSchedule = schedules.get(closestItemStartTime);
        }
        return closestItemStartTime + 10;
    }

    /**
     * A zero interval returns the same Date instance rather than a new one.
     */
    private Date offsetDate(Date date, long interval) {
        if (interval != 0) {
            return new Date(date.getTime() + interval);
        } else {
            return date;
        }
    }

    private String formatItem(RideSchedule schedule, long diffTime) {
        // a start time of 1 ms marks the "now" item
        if (schedule.getStartTime().getTime() == 1L) {
            return getCurrentTimeText();
        }
        return formatScheduleText(schedule, timeslotFormatType, diffTime);
    }

    /**
     * Turns each start date into a slot ending rideDurationSeconds later, stores the slots and the
     * format type in the fields, and decides whether the now item is shown: an empty list, or any
     * start time not after the current time, turns it on. Returns a new list holding the same
     * slots as schedules.
     */
    @NonNull
    private List<RideSchedule> buildSchedules(final List<Date> items, final Long rideDurationSeconds,
                                              final TimeslotFormatType timeslotFormatType) {
        Date currentTime = new Date();
        this.timeslotFormatType = timeslotFormatType;
        schedules = new ArrayList<>();

        boolean showNow = ListUtils.isEmpty(items);

        for (Date startTime : items) {
            // Example: a 10:00 start with 1800 seconds gives a 10:30 end.
            schedules.add(new RideSchedule(startTime, new Date(startTime.getTime() +
                    rideDurationSeconds * 1000)));

            if (!DateUtil.isDateBefore(currentTime, startTime)) {
                showNow = true;
            }
        }

        setShowNow(showNow);
        // Index 0 exists here because showNow is false only when items was non-empty; with the now
        // item off, a leading 1 ms marker slot is dropped.
        if (!showNow && schedules.get(0).getStartTime().getTime() == 1) {
            schedules.remove(0);
        }
        return new ArrayList<>(schedules);
    }

    /**
     * Compares day of month, month and year through the Date getters, which use the default time
     * zone; a null on either side counts as a different day.
     */
    private boolean isSameDay(Date day1, Date day2) {
        return (day1 != null) && (day2 != null) &&
                day1.getDate() == day2.getDate() &&
                day1.getMonth() == day2.getMonth() &&
                day1.getYear() == day2.getYear();
    }

    private boolean isSameDayAsSchedule(Date day1, RideSchedule day2) throws Exception {
        return isSameDay(day1, day2.getStartTime());
    }

    /**
     * Runs for each item the wheel reaches. A position inside the padding is moved to the nearest
     * real slot, reported as selected and handled again at that position. For a real slot, a start
     * earlier than selectedSchedule fires onPreviousDay, a later one fires onNextDay, and
     * mCurrentDate follows the new slot; reaching the now marker always fires onPreviousDay.
     */
    @Override
    protected void onItemCurrentScroll2(int position, String item) {
        logger.debug("onItemCurrentScroll(pos = " + position + "; item = " + item + ")");

        if (position < 10) {
            setSelectedItemPosition(10);
            onItemSelected(10, "");
            onItemCurrentScroll2(10, item);
            return;
        }

        // Example: 5 slots with 10 padding rows on each side give 25 items; positions 15 to 24 are
        // trailing padding and move back to 14, the last slot.
        if (position >= itemAdapter.getItemCount() - 10) {
            setSelectedItemPosition(itemAdapter.getItemCount() - 11);
            onItemSelected(itemAdapter.getItemCount() - 11, "");
            onItemCurrentScroll2(itemAdapter.getItemCount() - 11, item);
            return;
        }

        if (ListUtils.isEmpty(schedules) ||
                position < 0 ||
                schedules.size() < position - 11) {
            return;
        }

        RideSchedule schedule = schedules.get(position - 10);

        if (schedule != null && schedule.getStartTime() != null &&
                schedule.getStartTime().getTime() <= 1L) {
            if (schedule.getStartTime() != null && schedule.getStartTime().getTime() == 1L) {
                setCurrentDate(schedule.getStartTime());
                if (dayChangeListener != null) {
                    dayChangeListener.onPreviousDay(schedule);
                }
                selectedSchedule = schedule;
            }
            return;
        }

        if (selectedSchedule != null) {

            if (schedule != null && DateUtil.isDateAfter(selectedSchedule.getStartTime(), schedule.getStartTime())) {
                logger.debug("CHECK_NOW, go day back: " + schedule.getStartTime());
                setCurrentDate(schedule.getStartTime());
                if (dayChangeListener != null) {
                    dayChangeListener.onPreviousDay(schedule);
                }
            } else if (schedule != null && DateUtil.isDateBefore(selectedSchedule.getStartTime(), schedule.getStartTime())) {
                logger.debug("CHECK_NOW, go day next: " + schedule.getStartTime());
                setCurrentDate(schedule.getStartTime());
                if (dayChangeListener != null) {
                    dayChangeListener.onNextDay(schedule);
                }
            }
        }
        selectedSchedule = schedule;
    }

    @Override
    protected void onItemSelected(int position, String item) {
        // Position minus 10 gives the slot index, so positions in the leading padding report
        // nothing.
        if (scheduleListener != null && !ListUtils.isEmpty(schedules) && (position - 10) >= 0) {
            scheduleListener.onScheduleChanged(schedules.get(position - 10));
        }
    }

    @Override
    protected String formatValue(Date item) {
        return String.format(getCurrentLocale(), "%1$02d", item);
    }

    /**
     * Returns the latest start time among slots on the same calendar day as date, sorting with
     * RxJava and waiting for the result; when that day has no slot, or there are no slots, it
     * returns date itself.
     */
    public Date findStartTimeOnDate(Date date) {
        if (date == null || schedules == null || schedules.isEmpty()) {
            return date;
        }
        WheelTimePicker scroller = this;
        return Observable.fromIterable(schedules).filter(schedule -> scroller.isSameDayAsSchedule(date, schedule))
                .map(x -> x.getStartTime()).sorted().lastElement().blockingGet(date);
    }

    /**
     * When date falls on a different day from mCurrentDate and a slot is selected, moves the wheel
     * to the slot nearest the selected time of day carried over to the new date, records the new
     * day and returns true; otherwise it returns false. Example: 14:30 selected on the 3rd and a
     * new date on the 5th give a target of 14:30 on the 5th.
     */
    public boolean onDayChanged2(final Date currentDate) {
        logger.debug("CHECK_NOW, onDayChanged() : newDate = " + currentDate + ", mCurrentDate = " + mCurrentDate);
        if (currentDate != null && !isSameDay(currentDate, mCurrentDate) &&
                getSelectedStartTime() != null) {

            long currentScheduleStartTime = getSelectedStartTime().getTime();

            // Works on a copy, so the setters below leave the selected slot's own Date unchanged.
            Date fixedCurrentTime = new Date(getSelectedStartTime().getTime());
            fixedCurrentTime.setYear(currentDate.getYear());
            fixedCurrentTime.setMonth(currentDate.getMonth());
            fixedCurrentTime.setDate(currentDate.getDate());

            // The now marker has no real time of day, so the target becomes the start of the new
            // date.
            if (currentScheduleStartTime == 1L) {
                fixedCurrentTime = LocalDate.fromDateFields(fixedCurrentTime).toDateTimeAtStartOfDay().toDate();
            }

            logger.debug("CHECK_NOW, onDayChanged(): START");
            selectClosestStartTime(fixedCurrentTime.getTime());
            logger.debug("CHECK_NOW, onDayChanged(), END, current time : " + fixedCurrentTime);

            setCurrentDate(currentDate);

            return true;
        }
        return false;
    }

    public void setCurrentDate(Date date) {
        mCurrentDate = date;
    }

    public void selectClosestStartTime(final long currentTime) {
        final int index = getClosestItemPosition(currentTime);
        setSelectedItemPosition(index);
    }

    public void selectLastStartTimeBefore(final long currentTime) {
        final int index = getClosestItemPositionBefore(currentTime);
        setSelectedItemPosition(index);
    }

    public void resetToCenter() {
        // Position 10 is the first real slot after the leading padding.
        setSelectedItemPosition(10);
    }

    /**
     * Rebuilds the wheel from padding rows, one label per slot shifted by dateDifference, and
     * padding again, then installs a new adapter and moves to the default position. buildSchedules
     * must fill schedules before setSelectedItemPosition runs, because that override reads it.
     */
    public void setSchedules(List<Date> items, Long duration,
                             TimeslotFormatType timeslotFormatType, long dateDifference) {
        List<RideSchedule> rideSchedules = buildSchedules(items, duration, timeslotFormatType);

        List<String> formattedSchedules = new ArrayList<>(getEmptyItems());
        for (RideSchedule schedule : rideSchedules) {
            formattedSchedules.add(formatItem(schedule, dateDifference));
        }
        formattedSchedules.addAll(getEmptyItems());
        itemAdapter = new WheelAdapter(formattedSchedules);
        this.setAdapter(itemAdapter);
        this.setSelectedItemPosition(getDefaultItemPosition());
        DayOfWeekAdapter.resetSelection();
    }

    @Override
    protected String getCurrentTimeText() {
        return getResources().getString(R.string.scheduler_now);
    }

    @Override
    public int getDefaultItemPosition() {
        // When the now item is shown, its position is 10; otherwise the default is the slot
        // nearest the current clock time.
        if (isShowNow()) {
            return 10;
        }
        return getClosestItemPosition(System.currentTimeMillis());
    }

    @Nullable
    public String getFormattedTimeFrame() {
        if (itemAdapter != null) {
            return itemAdapter.getItemText(getCurrentItemPosition());
        } else {
            return null;
        }
    }

    public Date getLastAvailableTimeSlot() {
        if (ListUtils.isEmpty(schedules)) {
            return null;
        }
        // The last slot in list order.
        return schedules.get(schedules.size() - 1).getStartTime();
    }

    public Date getSelectedEndTime() {
        // Only RANGE slots carry a distinct end time; other types return the selected start time.
        if (TimeslotFormatType.RANGE.equals(timeslotFormatType)) {
            if (ListUtils.isEmpty(schedules)) {
                return null;
            }
            int index = getCurrentItemPosition() - 10;
            // Out-of-range positions fall back to the first schedule.
            if (index < 0 || index >= schedules.size()) {
                index = 0;
            }
            return schedules.get(index).getEndTime();
        } else {
            return getSelectedStartTime();
        }
    }

    /**
     * Reads the slot under the current wheel position; positions in the padding fall back to the
     * first slot, and the result is null only when the list is empty.
     */
    public Date getSelectedStartTime() {
        Date selectedTime = null;
        if (!ListUtils.isEmpty(schedules)) {
            int index = getCurrentItemPosition() - 10;
            if (index < 0 || index >= schedules.size()) {
                index = 0;
            }
            selectedTime = schedules.get(index).getStartTime();
        }

        return selectedTime;
    }

    public TimeslotFormatType getTimeslotFormatType() {
        return timeslotFormatType;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Puts the picker's spoken label in front of the base description, so TalkBack announces
        // what the wheel is before its value.
        CharSequence charSequence = getContext().getString(R.string.talkback_time_picker_description) + ", " + info.getContentDescription();
        info.setContentDescription(charSequence);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On touch down, and only when a day listener is set, reports the touch start and sends
        // null to the schedule listener, which clears its slot until onItemSelected reports again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (dayChangeListener != null) {
                dayChangeListener.onTouchStarted();
                if (scheduleListener != null) {
                    this.scheduleListener.onScheduleChanged(null);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setDayChangeListener(DayChangeListener dayChangeListener) {
        this.dayChangeListener = dayChangeListener;
    }

    public void setScheduleListener(ScheduleChangeListener schedule) {
        this.scheduleListener = schedule;
    }

    @Override
    public void setSelectedItemPosition(int position) {
        // Keeps selectedSchedule matched to the wheel; when slots exist, position must be from 10
        // to 9 plus the slot count, or get throws.
        super.setSelectedItemPosition(position);
        if (ListUtils.safeSize(schedules) > 0) {
            selectedSchedule = schedules.get(position - 10);
        }
    }

    /**
     * Chooses whether findClosestTime matches and returns a slot's start time or its end time.
     */
    enum TimeSlotPoint {
        StartTime, EndTime
    }
}
