/*
 * Binds the pin marker layout, a FrameLayout root holding four stacked ImageViews: the background
 * icon, its shadow, its stroke and the pin type icon. inflate builds the view tree and passes the
 * root to bind, which looks the four views up in order and either returns the holder or throws,
 * naming the first id it could not find.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

public final class BubblePinMarkerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundIcon;

  @NonNull
  public final ImageView backgroundIconShadow;

  @NonNull
  public final ImageView backgroundStroke;

  @NonNull
  public final ImageView pinTypeIcon;

  private BubblePinMarkerBinding(@NonNull FrameLayout rootView, @NonNull ImageView backgroundIcon,
      @NonNull ImageView backgroundIconShadow, @NonNull ImageView backgroundStroke,
      @NonNull ImageView pinTypeIcon) {
    this.rootView = rootView;
    this.backgroundIcon = backgroundIcon;
    this.backgroundIconShadow = backgroundIconShadow;
    this.backgroundStroke = backgroundStroke;
    this.pinTypeIcon = pinTypeIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BubblePinMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; with attachToRoot false the layout root is
    // returned for bind, and it is attached by hand when the caller asks.
    View root = inflater.inflate(R.layout.bubble_pin_marker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BubblePinMarkerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup breaks out of this block at the first null, leaving id at that view's id; for
    // example, a missing stroke stops the pass after the icon and its shadow were found, and
    // pin_type_icon is never searched.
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

      id = R.id.pin_type_icon;
      ImageView pinTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (pinTypeIcon == null) {
        break missingId;
      }

      // Reached only when all four ImageViews were found; the root must be a FrameLayout for the
      // cast to succeed.
      return new BubblePinMarkerBinding((FrameLayout) rootView, backgroundIcon,
          backgroundIconShadow, backgroundStroke, pinTypeIcon);
    }
    // getResourceName turns the integer id into its resource name, so the message names the
    // missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
