package via.rider.components.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import hinwech.neumunster.R;

/**
 * The "now" choice of the schedule sheet: picked, the ride is booked on demand instead of at a
 * scheduled time. A tap picks it; clear() takes the choice back.
 */
public class OnDemandBookingView extends AppCompatTextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public OnDemandBookingView(Context context) {
        this(context, null);
    }

    public OnDemandBookingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.now);
        setOnClickListener(this::onClicked);
    }

    private void onClicked(View view) {
        setChecked(true);
    }

    /** Takes back the rider's choice of an on-demand ride. */
    public void clear() {
        setChecked(false);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
