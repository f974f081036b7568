/*
 * View binding for the booking-flow tracking header. The header has a LinearLayout root holding a
 * RelativeLayout top container, a back arrow, a title, the tracking text and a progress bar.
 * inflate creates the header from its layout and attaches it to the parent only on request, then
 * hands it to bind. bind finds the five views in order and throws on the first one that is
 * missing.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;

public final class ViewBookingFlowTrackingHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout topContainer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTracking;

  @NonNull
  public final ProgressBar progressBar;

  private ViewBookingFlowTrackingHeaderBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout topContainer, @NonNull ImageView ivBack, @NonNull TextView tvTitle, @NonNull TextView tvTracking, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.topContainer = topContainer;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.tvTracking = tvTracking;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBookingFlowTrackingHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent supplies layout params while the returned
    // view is the header itself. That is what bind needs, rather than the parent.
    View root = inflater.inflate(R.layout.view_booking_flow_tracking_header, parent, false);
    // Passing attachToParent as true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBookingFlowTrackingHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null breaks out with id still set to that view.
    // For example, a layout lacking both tvTracking and progressBar reports tvTracking.
    missingId: {
      id = R.id.topContainer;
      RelativeLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTracking;
      TextView tvTracking = ViewBindings.findChildViewById(rootView, id);
      if (tvTracking == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a LinearLayout fails here with
      // ClassCastException.
      return new ViewBookingFlowTrackingHeaderBinding((LinearLayout) rootView, topContainer, ivBack, tvTitle, tvTracking, progressBar);
    }
    // The resource name of the first missing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
