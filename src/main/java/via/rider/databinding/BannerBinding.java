/*
 * Binds a banner made of an icon and a text view under a ConstraintLayout root. inflate creates
 * the banner layout, adds it to the parent only when asked, and passes the root to bind. bind
 * looks up the icon first and the text second, and throws a NullPointerException naming whichever
 * id is missing first, so with both absent only ivBannerIcon is reported.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;

public final class BannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBannerIcon;

  @NonNull
  public final CustomTextView tvBannerText;

  private BannerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBannerIcon,
      @NonNull CustomTextView tvBannerText) {
    this.rootView = rootView;
    this.ivBannerIcon = ivBannerIcon;
    this.tvBannerText = tvBannerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached keeps the returned view as the banner root; with attachToParent true a
    // null parent would throw at addView.
    View root = inflater.inflate(R.layout.banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.ivBannerIcon;
      ImageView ivBannerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBannerIcon == null) {
        break missingId;
      }

      id = R.id.tvBannerText;
      CustomTextView tvBannerText = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerText == null) {
        break missingId;
      }

      // A banner layout whose top view is not a ConstraintLayout fails this cast with
      // ClassCastException.
      return new BannerBinding((ConstraintLayout) rootView, ivBannerIcon, tvBannerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
