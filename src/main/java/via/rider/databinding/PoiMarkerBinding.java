/*
 * Binds the poi_marker layout: a FrameLayout root with background, foreground and icon ImageViews.
 * inflate builds the tree from R.layout.poi_marker and passes its root to bind. bind looks up the
 * three children in that order and returns a binding only when all exist. Otherwise it throws a
 * NullPointerException that names the first absent id.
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

public final class PoiMarkerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundView;

  @NonNull
  public final ImageView foregroundView;

  @NonNull
  public final ImageView iconView;

  private PoiMarkerBinding(@NonNull FrameLayout rootView, @NonNull ImageView backgroundView, @NonNull ImageView foregroundView, @NonNull ImageView iconView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.foregroundView = foregroundView;
    this.iconView = iconView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiMarkerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the parent still supplies layout params; attachToParent true
    // then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.poi_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiMarkerBinding bind(@NonNull View rootView) {
    // Tracks the current lookup; for example, if backgroundView and foregroundView are found and
    // iconView is not, it ends as R.id.iconView.
    int id;
    missingId: {
      id = R.id.backgroundView;
      ImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.foregroundView;
      ImageView foregroundView = ViewBindings.findChildViewById(rootView, id);
      if (foregroundView == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new PoiMarkerBinding((FrameLayout) rootView, backgroundView, foregroundView, iconView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
