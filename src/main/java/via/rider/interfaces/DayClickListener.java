package via.rider.interfaces;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Date;

/** A day of the rides calendar was tapped; {@code isDateTimeSelect} tells whether the selection changes. */
@FunctionalInterface
public interface DayClickListener {
    void onDayClicked(@NonNull View view, @NonNull Date date, boolean isDateTimeSelect);
}
