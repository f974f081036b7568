/*
 * Holds the views of the extra_passengers screen: a tracking header, a scroll view, the passengers
 * container and a Lottie animation view under a LinearLayout root. inflate builds the layout
 * unattached, adds it to the parent only when asked, and hands it to bind. bind looks up the four
 * children in a fixed order and stops at the first one that is missing, throwing with that view's
 * resource name, so a partly built binding is never returned.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import hinwech.neumunster.R;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;

public final class ExtraPassengersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BookingFlowTrackingHeaderView flowTrackingHeader;

  @NonNull
  public final ScrollView svPassengersMain;

  /**
   * This container is looked up from the root like every other view, not from inside
   * svPassengersMain, so a change in how the layout nests these views does not change this lookup.
   */
  @NonNull
  public final LinearLayout passengersContainer;

  @NonNull
  public final LottieAnimationView animationView;

  private ExtraPassengersBinding(@NonNull LinearLayout rootView, @NonNull BookingFlowTrackingHeaderView flowTrackingHeader, @NonNull ScrollView svPassengersMain, @NonNull LinearLayout passengersContainer, @NonNull LottieAnimationView animationView) {
    this.rootView = rootView;
    this.flowTrackingHeader = flowTrackingHeader;
    this.svPassengersMain = svPassengersMain;
    this.passengersContainer = passengersContainer;
    this.animationView = animationView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraPassengersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached and then calling addView makes the returned root always the inflated
    // view; attachToParent true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.extra_passengers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraPassengersBinding bind(@NonNull View rootView) {
    int id;
    // Before each search, id is set to the view's id, so a break leaves id naming the view that is
    // absent; the header is checked first and the animation view last.
    missingId: {
      id = R.id.flowTrackingHeader;
      BookingFlowTrackingHeaderView flowTrackingHeader = ViewBindings.findChildViewById(rootView, id);
      if (flowTrackingHeader == null) {
        break missingId;
      }

      id = R.id.svPassengersMain;
      ScrollView svPassengersMain = ViewBindings.findChildViewById(rootView, id);
      if (svPassengersMain == null) {
        break missingId;
      }

      id = R.id.passengersContainer;
      LinearLayout passengersContainer = ViewBindings.findChildViewById(rootView, id);
      if (passengersContainer == null) {
        break missingId;
      }

      id = R.id.animationView;
      // A LottieAnimationView found by id is assigned without a cast check; if the view with this
      // id has another type, the failure appears at the assignment.
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ExtraPassengersBinding((LinearLayout) rootView, flowTrackingHeader, svPassengersMain, passengersContainer, animationView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the resource name, for example the name of
    // animationView when only that view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
