/*
 * Gives typed access to the views of a van pickup marker: three background image layers, a live
 * indicator, a service icon, a pickup type icon and a text bubble, all under a RelativeLayout
 * root. inflate creates the marker layout and bind resolves the eight children one after another.
 * Each lookup first stores its id in id, so when a lookup returns null the labelled block is left
 * and that stored id names the missing view in the thrown NullPointerException. The binding is
 * built only when every view exists.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;

public final class VanPickupMarkerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundIcon;

  @NonNull
  public final ImageView backgroundIconShadow;

  @NonNull
  public final ImageView backgroundStroke;

  @NonNull
  public final ImageView liveIcon;

  @NonNull
  public final ShapeableImageView serviceIcon;

  @NonNull
  public final ImageView pickupTypeIcon;

  @NonNull
  public final RelativeLayout bubbleLayout;

  @NonNull
  public final CustomTextView textView;

  private VanPickupMarkerBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundIcon, @NonNull ImageView backgroundIconShadow,
      @NonNull ImageView backgroundStroke, @NonNull ImageView liveIcon,
      @NonNull ShapeableImageView serviceIcon, @NonNull ImageView pickupTypeIcon,
      @NonNull RelativeLayout bubbleLayout, @NonNull CustomTextView textView) {
    this.rootView = rootView;
    this.backgroundIcon = backgroundIcon;
    this.backgroundIconShadow = backgroundIconShadow;
    this.backgroundStroke = backgroundStroke;
    this.liveIcon = liveIcon;
    this.serviceIcon = serviceIcon;
    this.pickupTypeIcon = pickupTypeIcon;
    this.bubbleLayout = bubbleLayout;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VanPickupMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards means the value handed to bind is the marker view
    // itself, not the parent.
    View root = inflater.inflate(R.layout.van_pickup_marker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VanPickupMarkerBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    // Lookups run in this order, so with two views missing the error names the earlier one; for
    // example, if both ivLive and tvText are absent, the message reports ivLive and tvText is
    // never checked.
    missingId: {
      id = R.id.background_icon;
      ImageView backgroundIcon = ViewBindings.findChildViewById(rootView, id);
      if (backgroundIcon == null) {
        break missingId;
      }

      id = R.id.background_icon_shadow;
      ImageView backgroundIconShadow = ViewBindings.findChildViewById(rootView, id);
      if (backgroundIconShadow == null) {
        break missingId;
      }

      id = R.id.background_stroke;
      ImageView backgroundStroke = ViewBindings.findChildViewById(rootView, id);
      if (backgroundStroke == null) {
        break missingId;
      }

      id = R.id.ivLive;
      ImageView liveIcon = ViewBindings.findChildViewById(rootView, id);
      if (liveIcon == null) {
        break missingId;
      }

      id = R.id.ivService;
      // The view under ivService must be a ShapeableImageView; a plain ImageView with this id
      // fails the assignment with ClassCastException instead of reaching the null check.
      ShapeableImageView serviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (serviceIcon == null) {
        break missingId;
      }

      id = R.id.pickup_type_icon;
      ImageView pickupTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (pickupTypeIcon == null) {
        break missingId;
      }

      id = R.id.rlBubble;
      RelativeLayout bubbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLayout == null) {
        break missingId;
      }

      id = R.id.tvText;
      CustomTextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root cast requires a RelativeLayout at the top of van_pickup_marker_view.
      return new VanPickupMarkerBinding((RelativeLayout) rootView, backgroundIcon,
          backgroundIconShadow, backgroundStroke, liveIcon, serviceIcon, pickupTypeIcon,
          bubbleLayout, textView);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message shows a
    // readable view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
