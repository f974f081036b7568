/*
 * View binding for a price row. bind looks up the title, subtitle and description views under a
 * LinearLayout root and wraps them, and getRoot returns that root.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;
import via.rider.components.CustomTextView;

public final class PriceRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvPriceTitle;

  @NonNull
  public final CustomTextView tvPriceSubtitle;

  @NonNull
  public final CustomTextView tvPriceDescription;

  private PriceRowBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPriceTitle, @NonNull CustomTextView tvPriceSubtitle, @NonNull CustomTextView tvPriceDescription) {
    this.rootView = rootView;
    this.tvPriceTitle = tvPriceTitle;
    this.tvPriceSubtitle = tvPriceSubtitle;
    this.tvPriceDescription = tvPriceDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PriceRowBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up, so after a break it names the first view
    // that was not found.
    int id;
    missingId: {
      id = R.id.tvPriceTitle;
      TextView tvPriceTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceTitle == null) {
        break missingId;
      }

      id = R.id.tvPriceSubtitle;
      CustomTextView tvPriceSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceSubtitle == null) {
        break missingId;
      }

      id = R.id.tvPriceDescription;
      CustomTextView tvPriceDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceDescription == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a LinearLayout fails here with
      // ClassCastException.
      return new PriceRowBinding((LinearLayout) rootView, tvPriceTitle, tvPriceSubtitle, tvPriceDescription);
    }
    // This is reached only through a break. Only the first missing view is reported, because the
    // later ids are never looked up, and its id becomes a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
