/*
 * Wraps a FrameLayout that holds an empty-state view and an error-state view, giving callers
 * direct references to both. There is no inflate here; bind works on a root that already exists,
 * as ViewPublicTransportLineDetailsBinding does for its state container, and throws with the missing id's
 * resource name when either child is absent.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

public final class EmptyErrorStateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View emptyView;

  @NonNull
  public final View errorView;

  private EmptyErrorStateBinding(@NonNull FrameLayout rootView, @NonNull View emptyView,
      @NonNull View errorView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.errorView = errorView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyErrorStateBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.vEmptyState;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.vErrorState;
      View errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      // Both children are typed as plain View, so any view class with these ids is accepted; only
      // the root must be a FrameLayout.
      return new EmptyErrorStateBinding((FrameLayout) rootView, emptyView, errorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
