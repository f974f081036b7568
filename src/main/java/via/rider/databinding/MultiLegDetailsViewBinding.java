/*
 * Wraps the multi-leg details layout, whose root is a LinearLayout, and holds typed references to
 * thirteen of its child views, among them the action buttons, an error page, a progress container,
 * a banner and the route list. inflate builds the view tree and hands its root to bind. bind looks
 * each child up by id in a fixed order and either builds the holder once all are found or throws,
 * naming the first id that failed. Every field is final and set once in the private constructor,
 * so a holder only ever comes out of bind.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public final class MultiLegDetailsViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomButton btnAction;

  @NonNull
  public final CustomButton btnActionNoBackground;

  @NonNull
  public final CustomTextView btnTryAgain;

  @NonNull
  public final FrameLayout flProposalProgressContainer;

  @NonNull
  public final Banner footerBannerView;

  @NonNull
  public final ImageView ivErrorImage;

  @NonNull
  public final LinearLayout llCallToActionButton;

  @NonNull
  public final LinearLayout llErrorPage;

  @NonNull
  public final View proposalProgress;

  @NonNull
  public final MultilegRouteRecyclerView recyclerView;

  @NonNull
  public final RelativeLayout rlBtnAction;

  @NonNull
  public final SimpleTripDetailsComposableView tripDetailsView;

  @NonNull
  public final View upperShadow;

  /**
   * Private so that every instance comes from bind, which has already checked each argument for
   * null before calling here.
   */
  private MultiLegDetailsViewBinding(@NonNull LinearLayout rootView, @NonNull CustomButton btnAction,
      @NonNull CustomButton btnActionNoBackground, @NonNull CustomTextView btnTryAgain,
      @NonNull FrameLayout flProposalProgressContainer, @NonNull Banner footerBannerView,
      @NonNull ImageView ivErrorImage, @NonNull LinearLayout llCallToActionButton,
      @NonNull LinearLayout llErrorPage, @NonNull View proposalProgress,
      @NonNull MultilegRouteRecyclerView recyclerView, @NonNull RelativeLayout rlBtnAction,
      @NonNull SimpleTripDetailsComposableView tripDetailsView, @NonNull View upperShadow) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnActionNoBackground = btnActionNoBackground;
    this.btnTryAgain = btnTryAgain;
    this.flProposalProgressContainer = flProposalProgressContainer;
    this.footerBannerView = footerBannerView;
    this.ivErrorImage = ivErrorImage;
    this.llCallToActionButton = llCallToActionButton;
    this.llErrorPage = llErrorPage;
    this.proposalProgress = proposalProgress;
    this.recyclerView = recyclerView;
    this.rlBtnAction = rlBtnAction;
    this.tripDetailsView = tripDetailsView;
    this.upperShadow = upperShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiLegDetailsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params suited to that parent, but attachToRoot
    // is false so inflate returns the layout root itself rather than the parent; attaching is then
    // done by hand, and only when the caller asks for it.
    View root = inflater.inflate(R.layout.multi_leg_details_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiLegDetailsViewBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; a break leaves it at the id that failed, so the
    // error after the block can name that view.
    int id;
    // Each lookup searches the subtree under rootView and breaks out of this labelled block at the
    // first null, skipping the remaining lookups and the constructor. For example, if only
    // tripDetailsView is absent, the eleven lookups before it succeed, id is left at
    // R.id.tripDetailsView, and control falls through to the exception.
    missingId: {
      id = R.id.btnAction;
      CustomButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnActionNoBackground;
      CustomButton btnActionNoBackground = ViewBindings.findChildViewById(rootView, id);
      if (btnActionNoBackground == null) {
        break missingId;
      }

      id = R.id.btnTryAgain;
      CustomTextView btnTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnTryAgain == null) {
        break missingId;
      }

      id = R.id.flProposalProgressContainer;
      FrameLayout flProposalProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (flProposalProgressContainer == null) {
        break missingId;
      }

      id = R.id.footerBannerView;
      Banner footerBannerView = ViewBindings.findChildViewById(rootView, id);
      if (footerBannerView == null) {
        break missingId;
      }

      id = R.id.ivErrorImage;
      ImageView ivErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (ivErrorImage == null) {
        break missingId;
      }

      id = R.id.llCallToActionButton;
      LinearLayout llCallToActionButton = ViewBindings.findChildViewById(rootView, id);
      if (llCallToActionButton == null) {
        break missingId;
      }

      id = R.id.llErrorPage;
      LinearLayout llErrorPage = ViewBindings.findChildViewById(rootView, id);
      if (llErrorPage == null) {
        break missingId;
      }

      id = R.id.proposalProgress;
      View proposalProgress = ViewBindings.findChildViewById(rootView, id);
      if (proposalProgress == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      MultilegRouteRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.rlBtnAction;
      RelativeLayout rlBtnAction = ViewBindings.findChildViewById(rootView, id);
      if (rlBtnAction == null) {
        break missingId;
      }

      id = R.id.tripDetailsView;
      SimpleTripDetailsComposableView tripDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (tripDetailsView == null) {
        break missingId;
      }

      id = R.id.upperShadow;
      View upperShadow = ViewBindings.findChildViewById(rootView, id);
      if (upperShadow == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null views; the cast requires the root
      // to be a LinearLayout, otherwise a ClassCastException is thrown here.
      return new MultiLegDetailsViewBinding((LinearLayout) rootView, btnAction,
          btnActionNoBackground, btnTryAgain, flProposalProgressContainer, footerBannerView,
          ivErrorImage, llCallToActionButton, llErrorPage, proposalProgress, recyclerView,
          rlBtnAction, tripDetailsView, upperShadow);
    }
    // Converts the numeric id into its resource name, so the message identifies the missing view
    // by name rather than by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so a layout that lacks a required child fails right at bind time instead of
    // leaving a null field to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
