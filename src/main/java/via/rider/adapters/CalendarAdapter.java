/*
 * Builds a 42-cell month grid for a RecyclerView and binds each cell to one day of the ride
 * calendar. setData must run first. It stores the month, the selected date, the rides and the
 * click listener, works out how many leading cells belong to the previous month, and fills the day
 * list that getItemCount and onBindViewHolder read. Each bind counts the rides whose first opening
 * slot falls on that day to build a spoken description. It also draws up to four status dots from
 * the activity's NextRidesViewModel, and wires clicks only for days inside the shown month. A
 * click and a bind of the selected date both reach the DayClickListener with a selected flag of
 * true.
 */
package via.rider.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import via.rider.activities.nextrides.NextRidesViewModel;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.DayClickListener;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.util.DateUtil;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.DayViewHolder> {

    private static final ViaLogger LOG = ViaLogger.getLogger(CalendarAdapter.class);

    /**
     * A date in the shown month. buildDays clones it and overwrites the day, and binding compares
     * each cell against it with isSameMonth.
     */
    private Date month;
    private DayClickListener listener;
    /**
     * Holds 42 dates after setData. The leading ones are the last days of the previous month; the
     * rest count on from the month's first day and run into the next month.
     */
    private List<Date> days = new ArrayList<>();
    /**
     * Number of leading cells filled from the previous month, from 0 to 6. setData sets it before
     * buildDays reads it.
     */
    private int firstDayOffset;
    private Context context;
    /**
     * countRidesForDay treats null or empty as no rides on any day.
     */
    private List<PrescheduledRecurringSeriesRide> rides;
    /**
     * The cell with this day reports itself to the listener as selected each time it is bound.
     */
    private Date selectedDate;

    CalendarAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null while no days are built, so onBindViewHolder leaves the cell untouched.
     * Otherwise the position must fall within the 42 built dates.
     */
    private Date getDayAt(int position) {
        if (days == null || days.isEmpty()) {
            return null;
        }
        return days.get(position);
    }

    /**
     * Per-day totals: all rides on the day, plus counts keyed by status display text. The status
     * counts can add up to fewer rides when a ride's status has no text.
     */
    private class DayRidesSummary {
        private int rideCount;
        private HashMap<String, Integer> statusCounts;

        public DayRidesSummary(int rideCount, HashMap<String, Integer> statusCounts) {
            this.rideCount = rideCount;
            this.statusCounts = statusCounts;
        }
    }

    /**
     * Used for days with more than one ride. It appends the formatted ride count, then "count
     * text, " for each status, and cuts the last separator. For example, 3 rides with
     * {Confirmed=2, Pending=1} end in ", 2 Confirmed, 1 Pending". HashMap iteration order decides
     * which status comes first.
     */
    private String describeDayRides(DayRidesSummary dayRidesSummary) {
        StringBuilder descriptionBuilder = new StringBuilder();

        descriptionBuilder.append(
                context.getString(
                        R.string.talkback_next_rides_calendar_day_number_rides,
                        dayRidesSummary.rideCount
                )
        );

        if (!dayRidesSummary.statusCounts.entrySet().isEmpty()) {
            descriptionBuilder.append(", ");

            for (Map.Entry<String, Integer> statusCount : dayRidesSummary.statusCounts.entrySet()) {
                descriptionBuilder.append(statusCount.getValue())
                        .append(" ")
                        .append(statusCount.getKey())
                        .append(", ");
            }
            // Drops the trailing ", " left by the last loop pass.
            descriptionBuilder.setLength(descriptionBuilder.length() - 2);
        }

        return descriptionBuilder.toString();
    }

    /**
     * Scans the whole ride list for every bound cell, so binding cost grows with the number of
     * rides. A ride counts for the day when its first opening slot, a timestamp in seconds,
     * converts to a date on the same day. Rides without that timestamp are skipped.
     */
    private DayRidesSummary countRidesForDay(Date day) {
        HashMap<String, Integer> statusCounts = new HashMap<>();
        int rideCount = 0;

        HashMap<String, DisplayStatusInfo> displayStatusMap = LocalRiderConfigurationRepositoryEntrypoint.get().getDisplayStatusMap();

        if (rides != null && !rides.isEmpty()) {
            for (PrescheduledRecurringSeriesRide ride : rides) {
                Long firstSlotTimeStamp = ride.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
                if (firstSlotTimeStamp == null) {
                    continue;
                }
                // Converts seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
                // Multiplying by 1000L keeps the product a long.
                Date firstSlotDate = new Date(firstSlotTimeStamp * 1000L);
                if (DateUtil.isSameDay(day, firstSlotDate)) {
                    rideCount++;
                    String statusKey = ObjectUtils.resolveOrNull(() -> ride.getPrescheduledRecurringSeriesRideDetails().getDisplayStatus().getType());
                    // statusKey may be null. Such rides, and rides whose key has no display text
                    // in the configuration map, raise rideCount but add no status count.
                    DisplayStatusInfo displayStatusInfo = displayStatusMap.get(statusKey);

                    // Increment the count for this status key.
                    if (statusKey != null && displayStatusInfo != null && displayStatusInfo.getText() != null) {
                        statusCounts.put(displayStatusInfo.getText(), statusCounts.compute(displayStatusInfo.getText(), (key, val) -> (val == null) ? 1 : val + 1));
                    }
                }
            }
        }

        return new DayRidesSummary(rideCount, statusCounts);
    }

    /**
     * Used when exactly one ride falls on the day. The single-ride string is followed directly by
     * the count and text of the first status entry, when that ride had a status.
     */
    private String describeSingleRide(DayRidesSummary dayRidesSummary) {
        StringBuilder descriptionBuilder = new StringBuilder();
        descriptionBuilder.append(context.getString(
                R.string.talkback_next_rides_calendar_day_single_ride
        ));

        if (!dayRidesSummary.statusCounts.entrySet().isEmpty()) {
            Map.Entry<String, Integer> statusCount = dayRidesSummary.statusCounts.entrySet().iterator().next();
            if (statusCount != null) {
                descriptionBuilder.append(statusCount.getValue())
                        .append(" ")
                        .append(statusCount.getKey());
            }
        }

        return descriptionBuilder.toString();
    }

    /**
     * Fills exactly 42 cells, six weeks of seven days, as i runs from 1 to 42. The first
     * firstDayOffset cells count down to the previous month's last day: with an offset of 3 and a
     * 30-day previous month, they are the 28th, 29th and 30th. Later cells set day i -
     * firstDayOffset on a clone of month. With an offset of 3, cell 4 is the 1st and cell 42 is
     * day 39, which Date's lenient setter rolls into the next month.
     */
    private void buildDays() {
        days = new ArrayList<>();
        Date previousMonth = DateUtil.subtractMonths(month, 1);
        int prevFirstDayOffsetCounter = firstDayOffset;

        for (int i = 1; i < 43; i++) {
            Date curr;

            if (prevFirstDayOffsetCounter > 0) { // dates of the previous month
                // Cloning gives each cell its own Date, since the deprecated setters change the
                // object in place.
                curr = (Date) previousMonth.clone();
                int last = DateUtil.getDaysInMonth(previousMonth);
                curr.setDate(last - (prevFirstDayOffsetCounter - 1));
                prevFirstDayOffsetCounter--;
            } else { // dates of this month
                curr = (Date) month.clone();
                curr.setMonth(month.getMonth());
                curr.setDate(i - firstDayOffset);
            }
            days.add(curr);
        }
        LOG.debug("Dates created");
    }

    /**
     * Forwards the holder's day container rather than the click argument, always with selected set
     * to true.
     */
    private void onDayClicked(@NonNull DayViewHolder holder, @NonNull Date date, View v) {
        notifySelectionChange(DayViewHolder.getDayView(holder), date, true);
    }

    /**
     * Does nothing without a listener; otherwise passes the view, date and flag straight to it.
     */
    private void notifySelectionChange(View view, Date date, boolean selected) {
        if (listener != null) {
            LOG.debug("CHECK_CALENDAR, notifySelectionChange2: " + selected);
            listener.onDayClicked(view, date, selected);
        }
    }

    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    /**
     * Rebuilds days here but does not notify the adapter itself. The offset wraps the weekday
     * difference into the range 0 to 6. If the month's first weekday value is 4 and the locale's
     * week starts at 2, the grid begins with (4 - 2 + 7) % 7 = 2 previous-month cells. A first
     * weekday of 1 with a week start of 2 gives 6.
     */
    void setData(Date month, Date selectedDate, List<PrescheduledRecurringSeriesRide> rides, DayClickListener listener) {
        this.month = month;
        this.listener = listener;
        this.rides = rides;
        this.selectedDate = selectedDate;

        Calendar cal = Calendar.getInstance();
        int firstDayOfWeek = cal.getFirstDayOfWeek();
        firstDayOffset = (DateUtil.getFirstWeekdayOfMonth(this.month) - firstDayOfWeek + 7) % 7;

        buildDays();
    }

    @Override
    public void onBindViewHolder(@NotNull DayViewHolder holder, int position) {
        Date date = getDayAt(position);

        if (date != null) {
            DayRidesSummary dayRidesSummary = countRidesForDay(date);
            // Picks one of three descriptions by rideCount: the no-rides string for 0, the
            // single-ride form for 1, and the summary for more.
            String describeRidesDay = dayRidesSummary.rideCount > 0 ?
                    dayRidesSummary.rideCount > 1 ? describeDayRides(dayRidesSummary) : describeSingleRide(dayRidesSummary)
                    :
                    context.getString(R.string.talkback_next_rides_calendar_day_no_rides);
            // The spoken label combines the short-year date with the ride description.
            DayViewHolder.getDateText(holder).setContentDescription(context.getString(R.string.talkback_next_rides_calendar_day_rides,
                    DateUtil.formatDateShortYear(date),
                    describeRidesDay));

            // Pads the day number to two digits, e.g. 5 shows as "05".
            NumberFormat formatter = new DecimalFormat("00");
            CustomTextView dateTextView = DayViewHolder.getDateText(holder);
            dateTextView.setText(formatter.format(date.getDate()));

            // Only in-month cells get colored dots, a button role for TalkBack and a click
            // handler. Setting the click listener also makes the view clickable again after the
            // out-of-month branch disabled it on a recycled holder.
            if (DateUtil.isSameMonth(date, this.month)) {
                holder.bindDots(date, context, rides, true);
                AccessibilityUtils.changeTalkBackViewClassNameToButton(DayViewHolder.getDayView(holder));
                DayViewHolder.getDayView(holder).setOnClickListener(view -> onDayClicked(holder, date, view));

                // Reports the selected day to the listener while binding, so the listener hears it
                // again each time that cell rebinds.
                if (DateUtil.isSameDay(date, selectedDate) && DateUtil.isSameMonth(date, this.month)) {
                    notifySelectionChange(DayViewHolder.getDayView(holder), date, true);
                }

                dateTextView.setTextColor(context.getResources().getColorStateList(R.color.scheduled_rides_text_color));
            } else {
                // Cells outside the month keep their dots, but grayed, and have any click handler
                // cleared here.
                DayViewHolder.getDayView(holder).setOnClickListener(null);
                DayViewHolder.getDayView(holder).setClickable(false);
                DayViewHolder.getDotsContainer(holder).removeAllViews();
                holder.bindDots(date, context, rides, false);
                dateTextView.setTextColor(context.getResources().getColorStateList(R.color.mid_dark_text));
            }

            // Both backgrounds are set on every bind because holders are recycled. Today shown as
            // a cell of a neighbouring month keeps the plain background.
            if (DateUtil.isSameDay(date, new Date()) && DateUtil.isSameMonth(date, this.month)) {
                DayViewHolder.getDayView(holder).setBackgroundResource(R.drawable.calendar_today_bg);
            } else {
                DayViewHolder.getDayView(holder).setBackgroundResource(R.drawable.calendar_day_bg);
            }
        }
    }

    @NotNull
    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates without attaching, since RecyclerView adds the view to the parent itself.
        View view = inflater.inflate(R.layout.calendar_day_layout, parent, false);
        return new DayViewHolder(view);
    }

    /**
     * Holds one day cell's views and the activity-scoped NextRidesViewModel, which maps a date and
     * the rides to status icon resources.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup dayView;
        private CustomTextView dateText;
        private final LinearLayout dotsContainer;
        private final NextRidesViewModel viewModel;

        static LinearLayout getDotsContainer(DayViewHolder dayViewHolder) {
            return dayViewHolder.dotsContainer;
        }

        static CustomTextView getDateText(DayViewHolder dayViewHolder) {
            return dayViewHolder.dateText;
        }

        static ViewGroup getDayView(DayViewHolder dayViewHolder) {
            return dayViewHolder.dayView;
        }

        /**
         * The cell's context must be a FragmentActivity, or the cast throws. ViewModelProvider
         * then returns the same NextRidesViewModel instance to every holder in that activity.
         */
        DayViewHolder(View view) {
            super(view);
            viewModel = new ViewModelProvider((FragmentActivity) view.getContext())
                    .get(NextRidesViewModel.class);

            dayView = view.findViewById(R.id.rlCalendarDayView);
            dateText = view.findViewById(R.id.tvCalendarDayDate);
            dotsContainer = view.findViewById(R.id.llCalendarDots);
        }

        /**
         * Indices 0 to 2 show their own status icon; index 3 and above show the "more" drawable
         * instead. Out-of-month dots are tinted with the mid_dark_text color.
         */
        private void addDot(Context context, int dotResId, int position, boolean isCurrentMonth) {
            ImageView dot = new ImageView(context);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.rides_calendar_dot_padding);
            dot.setPadding(padding, 0, padding, 0);
            if (position > 2) { // the fourth dot shows the "more" indicator
                dotResId = R.drawable.rides_calendar_dot_more;
            }
            dot.setImageResource(dotResId);
            if (!isCurrentMonth) {
                dot.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.mid_dark_text)));
            }
            dotsContainer.addView(dot);
        }

        /**
         * Clears old dots first because holders are recycled, then adds at most four. With six
         * status icons, three appear followed by one "more" dot. An empty icon list leaves the
         * container empty.
         */
        void bindDots(@NonNull Date dayDate, @NonNull Context context, @Nullable List<PrescheduledRecurringSeriesRide> rides, @Nullable boolean isCurrentMonth) {
            dotsContainer.removeAllViews();
            List<Integer> dotsResIds = viewModel.getStatusIconsForDate(dayDate, rides);
            if (ListUtils.isEmpty(dotsResIds)) {
                return;
            }

            int maxDotsToDisplay = 4;
            int index = 0;
            for (Integer dotResId : dotsResIds) {
                if (index >= maxDotsToDisplay) {
                    break;
                }
                addDot(context, dotResId, index, isCurrentMonth);
                index++;
            }
        }
    }
}
