/*
 * Binds an already inflated travel reason selector row whose root is a RelativeLayout, exposing
 * its checkable icon, its content container and its title and subtitle text views. Only bind is
 * offered, so a caller must inflate or include the layout elsewhere and pass the resulting root
 * in. It is also bound as a nested part of the booking travel reasons screen.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;

public final class TravelReasonSelectorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckableImageView civTravelReasonSelector;

  @NonNull
  public final LinearLayout rlContent;

  @NonNull
  public final RelativeLayout rlTravelReasonTitle;

  @NonNull
  public final CustomTextView tvTravelReasonSubtitle;

  @NonNull
  public final CustomTextView tvTravelReasonTitle;

  private TravelReasonSelectorBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckableImageView civTravelReasonSelector, @NonNull LinearLayout rlContent,
      @NonNull RelativeLayout rlTravelReasonTitle, @NonNull CustomTextView tvTravelReasonSubtitle,
      @NonNull CustomTextView tvTravelReasonTitle) {
    this.rootView = rootView;
    this.civTravelReasonSelector = civTravelReasonSelector;
    this.rlContent = rlContent;
    this.rlTravelReasonTitle = rlTravelReasonTitle;
    this.tvTravelReasonSubtitle = tvTravelReasonSubtitle;
    this.tvTravelReasonTitle = tvTravelReasonTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelReasonSelectorBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order and break to the throw below at the first missing child, with id still
    // holding that child's id.
    missingId: {
      id = R.id.civTravelReasonSelector;
      CheckableImageView civTravelReasonSelector = ViewBindings.findChildViewById(rootView, id);
      if (civTravelReasonSelector == null) {
        break missingId;
      }

      id = R.id.rlContent;
      LinearLayout rlContent = ViewBindings.findChildViewById(rootView, id);
      if (rlContent == null) {
        break missingId;
      }

      // The root itself is exposed as rlTravelReasonTitle, so no lookup is needed and this step
      // can never break; this field and getRoot return the same object.
      RelativeLayout rlTravelReasonTitle = (RelativeLayout) rootView;

      id = R.id.tvTravelReasonSubtitle;
      CustomTextView tvTravelReasonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTravelReasonSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTravelReasonTitle;
      CustomTextView tvTravelReasonTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTravelReasonTitle == null) {
        break missingId;
      }

      // rootView is cast again for the private root field; both casts need the root to be a
      // RelativeLayout.
      return new TravelReasonSelectorBinding((RelativeLayout) rootView, civTravelReasonSelector,
          rlContent, rlTravelReasonTitle, tvTravelReasonSubtitle, tvTravelReasonTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
