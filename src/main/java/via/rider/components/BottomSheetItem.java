package via.rider.components;

import android.view.View;

import java.util.List;

/** A view laid over a bottom sheet that shows only in the listed sheet states (BottomSheetBehavior.STATE_*). */
public class BottomSheetItem {
    private final View view;
    private final List<Integer> states;

    public BottomSheetItem(View view, List<Integer> states) {
        this.view = view;
        this.states = states;
    }

    public View getView() {
        return view;
    }

    public List<Integer> getStates() {
        return states;
    }
}
