/*
 * Holds typed references to the eleven views of the multi_leg_details_layout layout, rooted at a
 * LinearLayout. inflate creates the view tree from R.layout.multi_leg_details_layout and hands its
 * root to bind. bind looks up each required child by id in a fixed order and builds the binding
 * only when all ten are found. A gap stops the lookup at the first absent view and raises a
 * NullPointerException naming that id. Otherwise callers get the root through getRoot and the
 * children through the public final fields.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;
import via.rider.activities.multileg.MultilegRouteRecyclerView;
import via.rider.activities.multileg.SimpleTripDetailsComposableView;
import via.rider.components.Banner;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;

public final class MultiLegDetailsLayoutBinding implements ViewBinding {
  /**
   * Root view passed to bind; private, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleTripDetailsComposableView headerView;

  @NonNull
  public final MultilegRouteRecyclerView legsRecyclerView;

  @NonNull
  public final LinearLayout errorView;

  @NonNull
  public final CustomTextView retryButton;

  @NonNull
  public final FrameLayout flProposalProgressContainer;

  /**
   * Typed as plain View, so bind accepts any view class under this id.
   */
  @NonNull
  public final View progressBar;

  @NonNull
  public final Banner footerBanner;

  @NonNull
  public final RelativeLayout rlBtnAction;

  @NonNull
  public final CustomButton actionButton;

  @NonNull
  public final TextView actionButtonLabel;

  /**
   * Private: instances come only from bind, which has already checked every argument for null.
   */
  private MultiLegDetailsLayoutBinding(@NonNull LinearLayout rootView, @NonNull SimpleTripDetailsComposableView headerView, @NonNull MultilegRouteRecyclerView legsRecyclerView, @NonNull LinearLayout errorView, @NonNull CustomTextView retryButton, @NonNull FrameLayout flProposalProgressContainer, @NonNull View progressBar, @NonNull Banner footerBanner, @NonNull RelativeLayout rlBtnAction, @NonNull CustomButton actionButton, @NonNull TextView actionButtonLabel) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.legsRecyclerView = legsRecyclerView;
    this.errorView = errorView;
    this.retryButton = retryButton;
    this.flProposalProgressContainer = flProposalProgressContainer;
    this.progressBar = progressBar;
    this.footerBanner = footerBanner;
    this.rlBtnAction = rlBtnAction;
    this.actionButton = actionButton;
    this.actionButtonLabel = actionButtonLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiLegDetailsLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToParent false so the parent still supplies layout params, then adds the
    // root by hand; passing true with a null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.multi_leg_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiLegDetailsLayoutBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first view that was
    // not found.
    int id;
    // Labeled block: each null result breaks out to the error path below, and only a full pass
    // reaches the return.
    missingId: {
      id = R.id.headerView;
      SimpleTripDetailsComposableView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.legsRecyclerView;
      MultilegRouteRecyclerView legsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (legsRecyclerView == null) {
        break missingId;
      }

      id = R.id.errorView;
      LinearLayout errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.retryButton;
      CustomTextView retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.flProposalProgressContainer;
      FrameLayout flProposalProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (flProposalProgressContainer == null) {
        break missingId;
      }

      id = R.id.progressBar;
      View progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.footerBanner;
      Banner footerBanner = ViewBindings.findChildViewById(rootView, id);
      if (footerBanner == null) {
        break missingId;
      }

      id = R.id.rlBtnAction;
      RelativeLayout rlBtnAction = ViewBindings.findChildViewById(rootView, id);
      if (rlBtnAction == null) {
        break missingId;
      }

      id = R.id.actionButton;
      CustomButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.actionButtonLabel;
      TextView actionButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonLabel == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a root of any other class throws ClassCastException here
      // even though every child was found.
      return new MultiLegDetailsLayoutBinding((LinearLayout) rootView, headerView, legsRecyclerView, errorView, retryButton, flProposalProgressContainer, progressBar, footerBanner, rlBtnAction, actionButton, actionButtonLabel);
    }
    // Example: headerView and legsRecyclerView are found and errorView is absent, so id still
    // equals R.id.errorView and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
