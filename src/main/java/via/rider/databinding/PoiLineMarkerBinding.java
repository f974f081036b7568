/*
 * Binds the poi_line_marker layout, a FrameLayout root holding two ImageViews. inflate builds it
 * from R.layout.poi_line_marker and hands the root to bind. bind finds both children by id or
 * throws a NullPointerException naming the first absent one.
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

public final class PoiLineMarkerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView lineView;

  @NonNull
  public final ImageView iconView;

  private PoiLineMarkerBinding(@NonNull FrameLayout rootView, @NonNull ImageView lineView, @NonNull ImageView iconView) {
    this.rootView = rootView;
    this.lineView = lineView;
    this.iconView = iconView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiLineMarkerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached so the parent's layout params apply, then attaches if asked;
    // attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.poi_line_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiLineMarkerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lineView;
      ImageView lineView = ViewBindings.findChildViewById(rootView, id);
      if (lineView == null) {
        break missingId;
      }

      id = R.id.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // The root must be a FrameLayout; a root of another class throws ClassCastException after
      // both lookups pass.
      return new PoiLineMarkerBinding((FrameLayout) rootView, lineView, iconView);
    }
    // If lineView is found but iconView is not, id is R.id.iconView and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
