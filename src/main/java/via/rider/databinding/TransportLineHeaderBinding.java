/*
 * Binds the header of a transport line: a badge row with a line badge, title and subtitle texts
 * and a transportation type icon, inside a ConstraintLayout. Only bind is offered, and
 * ViewPublicTransportLineDetailsBinding calls it with the view found under headerLayout. Each required
 * child is looked up in order and the first missing id is reported in a NullPointerException; the
 * content layout is not looked up at all but is the root itself.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

import via.rider.activities.multileg.MultilegRouteLineBadgeView;
import via.rider.components.CustomTextView;

public final class TransportLineHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout badgeRow;

  @NonNull
  public final MultilegRouteLineBadgeView lineBadgeView;

  /**
   * Always the same object as the root, exposed under a second name.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final CustomTextView subtitle;

  @NonNull
  public final CustomTextView title;

  @NonNull
  public final ImageView transportationTypeIcon;

  private TransportLineHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout badgeRow, @NonNull MultilegRouteLineBadgeView lineBadgeView,
      @NonNull ConstraintLayout contentLayout, @NonNull CustomTextView subtitle,
      @NonNull CustomTextView title, @NonNull ImageView transportationTypeIcon) {
    this.rootView = rootView;
    this.badgeRow = badgeRow;
    this.lineBadgeView = lineBadgeView;
    this.contentLayout = contentLayout;
    this.subtitle = subtitle;
    this.title = title;
    this.transportationTypeIcon = transportationTypeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransportLineHeaderBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.icon_badge_row;
      LinearLayout badgeRow = ViewBindings.findChildViewById(rootView, id);
      if (badgeRow == null) {
        break missingId;
      }

      id = R.id.lineBadgeView;
      MultilegRouteLineBadgeView lineBadgeView = ViewBindings.findChildViewById(rootView, id);
      if (lineBadgeView == null) {
        break missingId;
      }

      // The root doubles as the content layout, so no lookup or null check is done; a root that is
      // not a ConstraintLayout fails this cast before the subtitle is checked.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.subtitle;
      CustomTextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // This id comes from the io.smooch.ui R class rather than the app's own R, so the title view
      // in the layout must carry that id.
      id = io.smooch.ui.R.id.title;
      CustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.transportationTypeIcon;
      ImageView transportationTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (transportationTypeIcon == null) {
        break missingId;
      }

      // The root and contentLayout are the same view, cast a second time here.
      return new TransportLineHeaderBinding((ConstraintLayout) rootView, badgeRow, lineBadgeView,
          contentLayout, subtitle, title, transportationTypeIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
