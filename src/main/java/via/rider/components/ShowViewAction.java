package via.rider.components;

import android.view.View;

/** Makes a view visible. */
public class ShowViewAction {
    public void apply(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
