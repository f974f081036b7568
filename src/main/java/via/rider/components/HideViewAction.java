package via.rider.components;

import android.view.View;

/** Removes a view from the layout. */
public class HideViewAction {
    public void apply(View view) {
        view.setVisibility(View.GONE);
    }
}
