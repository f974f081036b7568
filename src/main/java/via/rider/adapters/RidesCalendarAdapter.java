/*
 * Supplies one page per month to a RecyclerView of calendar months, and each page holds its own
 * CalendarAdapter laid out in a grid. populate builds the month list from today, the cer start
 * date and the rides' first opening dates. It then stores the rides and the selected date, which
 * every month page receives when bound, along with the scheduledOnly flag. indexOfDate and
 * getSelectedIndex map a date back to its month position, falling back to 0.
 */
package via.rider.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hinwech.neumunster.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.utils.ListUtils;
import via.rider.interfaces.DayClickListener;
import via.rider.util.DateUtil;

public class RidesCalendarAdapter extends RecyclerView.Adapter<RidesCalendarAdapter.CalendarViewHolder> {
    private List<PrescheduledRecurringSeriesRide> rides;
    /**
     * One Date per month page. The list is final and rebuilt in place by populate.
     */
    private final ArrayList<Date> dates = new ArrayList<>();
    private boolean scheduledOnly;
    private DayClickListener listener;
    private Date selectedDate;

    public RidesCalendarAdapter(DayClickListener listener) {
        this.listener = listener;
    }

    /**
     * Converts the ride's first opening timestamp from seconds to milliseconds, then moves it to
     * midnight on the 2nd of the same month in the default time zone. Without a timestamp it
     * returns the start of today.
     */
    private Date getFirstOpeningDate(@NonNull final PrescheduledRecurringSeriesRide ride) {

        Long firstOpeningTsSeconds = ride.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs();
        Date timeNow = DateUtil.startOfDay(new Date());

        if (firstOpeningTsSeconds != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(firstOpeningTsSeconds * 1000L);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 2);
            return calendar.getTime();
        }

        return timeNow;
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    /**
     * Returns null past the end instead of throwing, and onBindViewHolder then skips binding.
     */
    private Date getDateAt(int position) {
        if (position < dates.size()) {
            return dates.get(position);
        }

        return null;
    }

    public void populate(List<PrescheduledRecurringSeriesRide> rides, @Nullable Date date, @Nullable Date startDate, boolean scheduledOnly) {
        final Date today = new Date(System.currentTimeMillis());
        dates.clear();

        // add the month before today unless it is already present
        final Date monthBackStart = DateUtil.subtractMonths(today, 1);
        if (dates.indexOf(monthBackStart) < 0) {
            dates.add(DateUtil.subtractMonths(today, 1));
        }

        // add the months between today and the computed start date
        dates.addAll(DateUtil.getDatesInRange(today, computeStartDate(startDate, rides)));

        // if the last month is the current one, add the next month as well
        if (DateUtil.isSameMonth(today, dates.get(dates.size() - 1))) {
            dates.add(DateUtil.addMonths(today, 1));
        }

        // Stored after the month list is built; notifyDataSetChanged then rebinds every month page
        // with these values.
        this.rides = rides;
        this.scheduledOnly = scheduledOnly;
        this.selectedDate = date;
        notifyDataSetChanged();
    }

    /**
     * Returns the later of the cer start date and the rides' latest first opening date. With no
     * rides, the result is never earlier than the start of today. For example, with no rides, a
     * cer start ten days ahead is returned as is, while a cer start last week gives today at
     * midnight.
     */
    private Date computeStartDate(@Nullable Date cerStartDate, @Nullable List<PrescheduledRecurringSeriesRide> rides) {
        final Date todayStart = DateUtil.startOfDay(new Date());

        //if no ride
        if (ListUtils.isEmpty(rides)) {
            //if no ride no cer start
            if (cerStartDate == null) {
                return todayStart;
            }

            //if cerStart is after today
            return (cerStartDate.getTime() > todayStart.getTime()) ? cerStartDate : todayStart;
        }

        // Sorting in ascending order and taking the last element yields the latest first opening
        // date; todayStart is the value for an empty stream.
        Date minRidesDate = Observable.fromIterable(rides)
                .map(this::getFirstOpeningDate)
                .sorted()
                .lastElement()
                .blockingGet(todayStart);

        //if rides but no cer start
        if (cerStartDate == null) {
            return minRidesDate;
        }

        //if rides and cer start, take the later of the two dates
        return (cerStartDate.getTime() > minRidesDate.getTime()) ? cerStartDate : minRidesDate;
    }

    /**
     * Copies the months into a new list, so changes to the result leave the adapter's list
     * untouched.
     */
    public List<Date> getDateList() {
        return new ArrayList<Date>() {{
            for (int i = 0; i < dates.size(); i++) {
                add(dates.get(i));
            }
        }};
    }

    /**
     * Compares by month only and returns the first match. A null date, an empty list or no match
     * all give 0, the same index as a match on the first month.
     */
    public int indexOfDate(@Nullable Date date) {
        if (this.dates == null || this.dates.size() <= 0 || date == null) {
            return 0;
        }

        for (int i = 0; i < this.dates.size(); i++) {
            if (DateUtil.isSameMonth(this.dates.get(i), date)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Outside scheduledOnly mode, the first month is reported as selected.
     */
    public int getSelectedIndex() {
        if (this.isScheduledOnly()) {
            return indexOfDate(this.selectedDate);
        }

        return 0;
    }

    public boolean isScheduledOnly() {
        return this.scheduledOnly;
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position) {
        Date date = getDateAt(position);
        if (date != null) {
            // Every page receives the same selected date, rides and listener, with only the month
            // date differing; notifyDataSetChanged then redraws that page's days.
            CalendarViewHolder.getMonthAdapter(holder).setData(date, this.selectedDate, rides, listener);
            CalendarViewHolder.getMonthAdapter(holder).notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(CalendarViewHolder holder, int position, List<Object> payloads) {
        // Payloads are not used; the page gets the full month data, just as in the two-argument
        // overload.
        super.onBindViewHolder(holder, position, payloads);
        Date date = getDateAt(position);
        if (date != null) {
            CalendarViewHolder.getMonthAdapter(holder).setData(date, this.selectedDate, rides, listener);
            CalendarViewHolder.getMonthAdapter(holder).notifyDataSetChanged();
        }
    }

    @Override
    public CalendarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CalendarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_month_view, parent, false));
    }

    /**
     * Only the flag changes and no rebind is triggered, so getSelectedIndex reflects it at once
     * while the shown pages stay as they were bound.
     */
    public void setScheduledOnly(boolean scheduledOnly) {
        this.scheduledOnly = scheduledOnly;
    }

    public static class CalendarViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView monthRecycler;
        private CalendarAdapter monthAdapter;

        public CalendarViewHolder(View itemView) {
            super(itemView);
            // Each holder owns one CalendarAdapter, created here and refilled through setData on
            // every bind.
            monthAdapter = new CalendarAdapter(itemView.getContext());
            monthRecycler = itemView.findViewById(R.id.rvMonthView);
            monthRecycler.setAdapter(monthAdapter);
            // one column per day of the week
            monthRecycler.setLayoutManager(new GridLayoutManager(itemView.getContext(), 7));
        }

        static CalendarAdapter getMonthAdapter(CalendarViewHolder holder) {
            return holder.monthAdapter;
        }
    }
}
