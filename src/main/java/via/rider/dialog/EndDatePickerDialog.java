/*
 * Date picker for choosing an end date from a list of offered days. The public constructor first
 * works out the day the calendar opens on, and the private constructor uses that day for the
 * picker's starting fields. The first and last entries of days set the minimum and maximum, and a
 * pick is reported to the listener as a Date.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Picks the last date of a recurring ride among the days the scheduler offers: the calendar opens on the
 * current end date (or the last offered day) and allows only the offered range.
 */
public class EndDatePickerDialog extends DatePickerDialog {

    public interface OnEndDateSelectedListener {
        void onEndDateSelected(Date date);
    }

    public EndDatePickerDialog(@NonNull Activity activity, @NonNull List<Calendar> days, @Nullable Date endDate,
                               @NonNull OnEndDateSelectedListener listener) {
        // initialDay must run before chaining, because its result supplies the picker's starting
        // year, month and day.
        this(activity, days, initialDay(days, endDate), listener);
    }

    private EndDatePickerDialog(Activity activity, List<Calendar> days, Calendar initial, OnEndDateSelectedListener listener) {
        super(activity, (view, year, month, dayOfMonth) -> {
            // Cloned from the initial day, so the time of day and time zone carry over and only
            // the date changes. For example, an initial 18:30 on 3 May and a pick of 10 June give
            // 18:30 on 10 June.
            Calendar selected = (Calendar) initial.clone();
            selected.set(year, month, dayOfMonth);
            listener.onEndDateSelected(selected.getTime());
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        // An empty list sets no limits, so any date can be picked. days must be in ascending order
        // for its first and last entries to be the bounds.
        if (!days.isEmpty()) {
            getDatePicker().setMinDate(days.get(0).getTimeInMillis());
            getDatePicker().setMaxDate(days.get(days.size() - 1).getTimeInMillis());
        }
    }

    private static Calendar initialDay(List<Calendar> days, @Nullable Date endDate) {
        // Starts from the current time, so with no end date and no days the calendar opens on
        // today.
        Calendar calendar = Calendar.getInstance();
        if (endDate != null) {
            calendar.setTime(endDate);
        } else if (!days.isEmpty()) {
            // The millis are copied into a new Calendar, so the clone in the listener never
            // touches an entry of days.
            calendar.setTimeInMillis(days.get(days.size() - 1).getTimeInMillis());
        }
        return calendar;
    }
}
