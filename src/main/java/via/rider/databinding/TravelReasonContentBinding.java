/*
 * View binding for the travel reason content. bind finds the wheel picker under the root and wraps
 * it together with the root LinearLayout. The same root object is exposed both through getRoot and
 * as llTravelReasonContent.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;
import via.rider.components.details.TravelReasonsWheelPicker;

public final class TravelReasonContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llTravelReasonContent;

  @NonNull
  public final TravelReasonsWheelPicker travelReasonsWheelPicker;

  private TravelReasonContentBinding(@NonNull LinearLayout rootView, @NonNull TravelReasonsWheelPicker travelReasonsWheelPicker) {
    this.rootView = rootView;
    // Same object as rootView, so bind makes no lookup for it.
    this.llTravelReasonContent = rootView;
    this.travelReasonsWheelPicker = travelReasonsWheelPicker;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelReasonContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.travelReasonsWheelPicker;
      TravelReasonsWheelPicker travelReasonsWheelPicker = ViewBindings.findChildViewById(rootView, id);
      if (travelReasonsWheelPicker == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a LinearLayout fails here with
      // ClassCastException.
      return new TravelReasonContentBinding((LinearLayout) rootView, travelReasonsWheelPicker);
    }
    // This is reached only when the wheel picker is absent, which is the one lookup this bind can
    // fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
