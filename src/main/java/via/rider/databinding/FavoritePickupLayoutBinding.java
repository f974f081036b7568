/*
 * Binds the views of an already inflated favorite_pickup_layout: a LinearLayout root, a nested
 * toolbar binding, the address view, the marker pin and its shadow inside their container, and the
 * button container. There is no inflate method, so callers pass a view that is already built. bind
 * checks seven ids in order. The toolbar include is bound through FavoritesToolbarBinding.bind as
 * soon as it is found, so the toolbar's own children are checked before any view that comes after
 * it.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

import via.rider.components.CustomButton;
import via.rider.components.FavoritesAddressView;

/**
 * favorite_pickup_layout, bound on the content FavoritePickerActivity set: the toolbar include, the
 * favorite's address and name view, the pin over the map and the set-favorite button below it.
 */
public final class FavoritePickupLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The nested binding's getRoot is the view found under favoritesToolbar, and its own fields give
   * the toolbar's children.
   */
  @NonNull
  public final FavoritesToolbarBinding favoritesToolbar;

  @NonNull
  public final FavoritesAddressView favoritesAddressView;

  @NonNull
  public final FrameLayout markerContainer;

  @NonNull
  public final ImageView markerPinShadow;

  @NonNull
  public final ImageView markerPin;

  @NonNull
  public final FrameLayout bottomContainer;

  @NonNull
  public final CustomButton setFavoriteButton;

  private FavoritePickupLayoutBinding(@NonNull LinearLayout rootView, @NonNull FavoritesToolbarBinding favoritesToolbar,
      @NonNull FavoritesAddressView favoritesAddressView, @NonNull FrameLayout markerContainer,
      @NonNull ImageView markerPinShadow, @NonNull ImageView markerPin, @NonNull FrameLayout bottomContainer,
      @NonNull CustomButton setFavoriteButton) {
    this.rootView = rootView;
    this.favoritesToolbar = favoritesToolbar;
    this.favoritesAddressView = favoritesAddressView;
    this.markerContainer = markerContainer;
    this.markerPinShadow = markerPinShadow;
    this.markerPin = markerPin;
    this.bottomContainer = bottomContainer;
    this.setFavoriteButton = setFavoriteButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritePickupLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The include is looked up as a plain View because its type comes from the included layout;
      // FavoritesToolbarBinding.bind then casts it to FrameLayout.
      id = R.id.favoritesToolbar;
      View favoritesToolbar = ViewBindings.findChildViewById(rootView, id);
      if (favoritesToolbar == null) {
        break missingId;
      }
      // If a toolbar child is missing, the nested bind throws its own NullPointerException that
      // names that child, before the block below is reached; a non-FrameLayout include throws
      // ClassCastException.
      FavoritesToolbarBinding binding_favoritesToolbar = FavoritesToolbarBinding.bind(favoritesToolbar);
      id = R.id.favoritesAddressView;
      // From this point each found view is assigned to its declared type without a cast check, so
      // a wrong widget type in the layout fails at the assignment.
      FavoritesAddressView favoritesAddressView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesAddressView == null) {
        break missingId;
      }
      id = R.id.markerContainer;
      FrameLayout markerContainer = ViewBindings.findChildViewById(rootView, id);
      if (markerContainer == null) {
        break missingId;
      }
      id = R.id.markerPinShadow;
      ImageView markerPinShadow = ViewBindings.findChildViewById(rootView, id);
      if (markerPinShadow == null) {
        break missingId;
      }
      id = R.id.markerPin;
      ImageView markerPin = ViewBindings.findChildViewById(rootView, id);
      if (markerPin == null) {
        break missingId;
      }
      id = R.id.bottomContainer;
      FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }
      // The resource id is set_favorite_button in snake case, while the field is
      // setFavoriteButton; renaming the id in the layout means changing this lookup.
      id = R.id.set_favorite_button;
      CustomButton setFavoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (setFavoriteButton == null) {
        break missingId;
      }
      // The arguments follow the constructor's parameter order, which differs from nothing in the
      // layout; the root must be a LinearLayout or the cast throws.
      return new FavoritePickupLayoutBinding((LinearLayout) rootView, binding_favoritesToolbar, favoritesAddressView,
          markerContainer, markerPinShadow, markerPin, bottomContainer, setFavoriteButton);
    }
    // id still holds the last id searched, which is the one not found, so the message names the
    // exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
