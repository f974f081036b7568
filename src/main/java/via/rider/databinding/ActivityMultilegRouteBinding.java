/*
 * Binds the multileg route activity layout, a details view and a progress overlay inside a
 * RelativeLayout root. Both inflate forms end in bind, which resolves each required child by id in
 * order and throws a NullPointerException with the missing view's resource name if either is
 * absent. The one-argument inflate is the same as calling the three-argument form with no parent
 * and no attachment.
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

import via.rider.activities.multileg.MultiLegDetailsView;

public final class ActivityMultilegRouteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MultiLegDetailsView multiLegDetailsView;

  @NonNull
  public final RelativeLayout progressLayout;

  private ActivityMultilegRouteBinding(@NonNull RelativeLayout rootView,
      @NonNull MultiLegDetailsView multiLegDetailsView,
      @NonNull RelativeLayout progressLayout) {
    this.rootView = rootView;
    this.multiLegDetailsView = multiLegDetailsView;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMultilegRouteBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a parent, and attachToParent false
    // keeps the null parent from ever being dereferenced.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMultilegRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_multileg_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMultilegRouteBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.multiLegDetailsView;
      MultiLegDetailsView multiLegDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (multiLegDetailsView == null) {
        break missingId;
      }

      // The progress overlay is found under the id rlStatelessGeneralProgress, so the field name
      // and the layout id differ; search by the id when editing the layout.
      id = R.id.rlStatelessGeneralProgress;
      RelativeLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      // Both the root and the overlay must be RelativeLayouts; a different class for either fails
      // with ClassCastException.
      return new ActivityMultilegRouteBinding((RelativeLayout) rootView, multiLegDetailsView,
          progressLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
