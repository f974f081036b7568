/*
 * Holds the views of the favorites toolbar under a FrameLayout root: a container with the back
 * button, the title and the close-search button. There is no inflate, so the only way to get an
 * instance is bind on a view that is already built, as FavoritePickupLayoutBinding does with its
 * include. bind checks four ids in order and throws, naming the first one that is missing.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

/**
 * The favorites_toolbar include: the container padded below the status bar, the back and close
 * search buttons and the title.
 */
public final class FavoritesToolbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout toolbarContainer;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final ImageView closeSearchButton;

  private FavoritesToolbarBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout toolbarContainer,
      @NonNull ImageView backButton, @NonNull TextView toolbarTitle, @NonNull ImageView closeSearchButton) {
    this.rootView = rootView;
    this.toolbarContainer = toolbarContainer;
    this.backButton = backButton;
    this.toolbarTitle = toolbarTitle;
    this.closeSearchButton = closeSearchButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id and then searches, so a break out of this labelled block carries the id
    // that was not found to the error below.
    missingId: {
      id = R.id.toolbarContainer;
      LinearLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      // The title id is toolbar_title in snake case, unlike the camel-case ids around it; the
      // field name does not follow it.
      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }
      id = R.id.closeSearchButton;
      ImageView closeSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (closeSearchButton == null) {
        break missingId;
      }
      // The root must be a FrameLayout; the including layout passes its include view here, so a
      // different root type throws ClassCastException.
      return new FavoritesToolbarBinding((FrameLayout) rootView, toolbarContainer, backButton, toolbarTitle,
          closeSearchButton);
    }
    // The resource name of the missing id goes into the NullPointerException message, so the
    // failure names the view instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
