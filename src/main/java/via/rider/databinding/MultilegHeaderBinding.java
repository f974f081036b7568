/*
 * Holds typed references to the views of the multileg route header list item: an icon, a vertical
 * line view and a title text under a LinearLayout root. inflate builds the layout and passes its
 * root to bind, which looks up each required child by id in a fixed order and builds the binding
 * only when all three are found. The first missing id is turned into its resource name and
 * reported in a NullPointerException, so a layout lacking any of these views fails at bind time
 * rather than later on use.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

import via.rider.activities.multileg.MultilegVerticalLineView;
import via.rider.components.CustomTextView;

public final class MultilegHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView routeLegIcon;

  @NonNull
  public final MultilegVerticalLineView multilegVerticalLineView;

  @NonNull
  public final CustomTextView requestedTitle;

  private MultilegHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView routeLegIcon,
      @NonNull MultilegVerticalLineView multilegVerticalLineView,
      @NonNull CustomTextView requestedTitle) {
    this.rootView = rootView;
    this.routeLegIcon = routeLegIcon;
    this.multilegVerticalLineView = multilegVerticalLineView;
    this.requestedTitle = requestedTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultilegHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached so the parent only supplies layout params; inflate
    // then returns the new root rather than the parent, and bind needs that root.
    View root = inflater.inflate(R.layout.list_item_multileg_route_header, parent, false);
    if (attachToParent) {
      // parent is marked nullable, but passing null together with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultilegHeaderBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.ivRouteLegIcon;
      ImageView routeLegIcon = ViewBindings.findChildViewById(rootView, id);
      if (routeLegIcon == null) {
        break missingId;
      }

      id = R.id.multilegVerticalLineView;
      MultilegVerticalLineView multilegVerticalLineView = ViewBindings.findChildViewById(rootView, id);
      if (multilegVerticalLineView == null) {
        break missingId;
      }

      id = R.id.tvRequestedTitle;
      CustomTextView requestedTitle = ViewBindings.findChildViewById(rootView, id);
      if (requestedTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new MultilegHeaderBinding((LinearLayout) rootView, routeLegIcon,
          multilegVerticalLineView, requestedTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
