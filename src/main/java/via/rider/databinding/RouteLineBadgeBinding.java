/*
 * Binds a route line badge: a RelativeLayout root that is also exposed as badgeLayout, plus one
 * text view found under the id tvText. inflate builds the view tree and hands the root to bind,
 * which either returns the holder or throws, naming the missing id.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;

public final class RouteLineBadgeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout badgeLayout;

  @NonNull
  public final CustomTextView text;

  private RouteLineBadgeBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout badgeLayout, @NonNull CustomTextView text) {
    this.rootView = rootView;
    this.badgeLayout = badgeLayout;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteLineBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachToRoot is false so the layout root comes back
    // for bind, and attaching is done here only on request.
    View root = inflater.inflate(R.layout.multi_route_line_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteLineBadgeBinding bind(@NonNull View rootView) {
    // Taken before any lookup, so a root that is not a RelativeLayout fails with
    // ClassCastException before the text view is searched for.
    RelativeLayout badgeLayout = (RelativeLayout) rootView;

    int id;
    missingId: {
      id = R.id.tvText;
      // The field is named text but the view is looked up by R.id.tvText; a missing view therefore
      // reports tvText in the exception message.
      CustomTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // badgeLayout and the root field refer to the same view object.
      return new RouteLineBadgeBinding((RelativeLayout) rootView, badgeLayout, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
