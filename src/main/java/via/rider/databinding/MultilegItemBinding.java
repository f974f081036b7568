/*
 * Holds typed references to the views of one multileg_item layout: a LinearLayout root plus 23
 * required child views. inflate builds the tree from R.layout.multileg_item and passes the root to
 * bind. bind looks each child up by id in declaration order and constructs the binding only when
 * all are present. The first absent id ends the lookup and is reported, through its resource name,
 * in a NullPointerException. Callers reach the root through getRoot and the children through
 * public final fields that do not change after construction.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;
import via.rider.activities.multileg.MultilegRouteLineBadgeView;
import via.rider.activities.multileg.MultilegVerticalLineView;
import via.rider.components.CustomTextView;

public final class MultilegItemBinding implements ViewBinding {
  /**
   * Root of the item, kept private; getRoot is its only accessor.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * First child looked up by bind, so a layout without it fails before any other id is tried; like
   * every child field it is assigned once and is never null.
   */
  @NonNull
  public final LinearLayout llRouteLeg;

  @NonNull
  public final ImageView ivRouteLegIcon;

  /**
   * findChildViewById is generic, so a view of another class under this id throws
   * ClassCastException at the assignment in bind.
   */
  @NonNull
  public final MultilegVerticalLineView multilegVerticalLineView;

  @NonNull
  public final ImageView multilegVerticalLineIcon;

  @NonNull
  public final LinearLayout llLegDetails;

  @NonNull
  public final CustomTextView tvRouteLegTitle;

  @NonNull
  public final CustomTextView tvRouteLegId;

  /**
   * Declared as plain TextView, unlike the CustomTextView fields around it; the layout element
   * must be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView tvRouteWalkingLegId;

  @NonNull
  public final LinearLayout llLineAndDestination;

  /**
   * Declared as ImageView despite the tv prefix; bind casts the view under
   * R.id.tvRouteLegLineImage to ImageView.
   */
  @NonNull
  public final ImageView tvRouteLegLineImage;

  /**
   * Declared as MultilegRouteLineBadgeView, not a text view; the layout must place that class
   * under this id.
   */
  @NonNull
  public final MultilegRouteLineBadgeView tvRouteLegLineTitle;

  @NonNull
  public final CustomTextView tvRouteLegLineBoundDestination;

  @NonNull
  public final CustomTextView tvInstructions;

  @NonNull
  public final CustomTextView tvLegSecInstructions;

  /**
   * Pickup and dropoff each have a title view and a value view, and each is looked up as its own
   * required id.
   */
  @NonNull
  public final CustomTextView tvRouteLegPickupTimeTitle;

  @NonNull
  public final CustomTextView tvRouteLegPickupTime;

  @NonNull
  public final CustomTextView tvRouteLegDropoffTimeTitle;

  @NonNull
  public final CustomTextView tvRouteLegDropoffTime;

  @NonNull
  public final CustomTextView tvRouteLegPrice;

  @NonNull
  public final ImageView ivRouteLegIndicatorArrow;

  @NonNull
  public final LinearLayout llBottomContainer;

  @NonNull
  public final LinearLayout llBottomDivider;

  /**
   * Typed as plain View, so any view class satisfies this id; it is the last lookup in bind.
   */
  @NonNull
  public final View gapView;

  /**
   * Private constructor; bind is its only caller and passes the 24 views in field order, with no
   * null among them.
   */
  private MultilegItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llRouteLeg, @NonNull ImageView ivRouteLegIcon, @NonNull MultilegVerticalLineView multilegVerticalLineView, @NonNull ImageView multilegVerticalLineIcon, @NonNull LinearLayout llLegDetails, @NonNull CustomTextView tvRouteLegTitle, @NonNull CustomTextView tvRouteLegId, @NonNull TextView tvRouteWalkingLegId, @NonNull LinearLayout llLineAndDestination, @NonNull ImageView tvRouteLegLineImage, @NonNull MultilegRouteLineBadgeView tvRouteLegLineTitle, @NonNull CustomTextView tvRouteLegLineBoundDestination, @NonNull CustomTextView tvInstructions, @NonNull CustomTextView tvLegSecInstructions, @NonNull CustomTextView tvRouteLegPickupTimeTitle, @NonNull CustomTextView tvRouteLegPickupTime, @NonNull CustomTextView tvRouteLegDropoffTimeTitle, @NonNull CustomTextView tvRouteLegDropoffTime, @NonNull CustomTextView tvRouteLegPrice, @NonNull ImageView ivRouteLegIndicatorArrow, @NonNull LinearLayout llBottomContainer, @NonNull LinearLayout llBottomDivider, @NonNull View gapView) {
    this.rootView = rootView;
    this.llRouteLeg = llRouteLeg;
    this.ivRouteLegIcon = ivRouteLegIcon;
    this.multilegVerticalLineView = multilegVerticalLineView;
    this.multilegVerticalLineIcon = multilegVerticalLineIcon;
    this.llLegDetails = llLegDetails;
    this.tvRouteLegTitle = tvRouteLegTitle;
    this.tvRouteLegId = tvRouteLegId;
    this.tvRouteWalkingLegId = tvRouteWalkingLegId;
    this.llLineAndDestination = llLineAndDestination;
    this.tvRouteLegLineImage = tvRouteLegLineImage;
    this.tvRouteLegLineTitle = tvRouteLegLineTitle;
    this.tvRouteLegLineBoundDestination = tvRouteLegLineBoundDestination;
    this.tvInstructions = tvInstructions;
    this.tvLegSecInstructions = tvLegSecInstructions;
    this.tvRouteLegPickupTimeTitle = tvRouteLegPickupTimeTitle;
    this.tvRouteLegPickupTime = tvRouteLegPickupTime;
    this.tvRouteLegDropoffTimeTitle = tvRouteLegDropoffTimeTitle;
    this.tvRouteLegDropoffTime = tvRouteLegDropoffTime;
    this.tvRouteLegPrice = tvRouteLegPrice;
    this.ivRouteLegIndicatorArrow = ivRouteLegIndicatorArrow;
    this.llBottomContainer = llBottomContainer;
    this.llBottomDivider = llBottomDivider;
    this.gapView = gapView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the view that was given to bind, stored by the constructor as rootView.
    return rootView;
  }

  @NonNull
  public static MultilegItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the parent's layout params apply, then attaches by hand when
    // asked; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.multileg_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on every inflate, so a layout that lacks any required id fails here rather than at
    // first use.
    return bind(root);
  }

  @NonNull
  public static MultilegItemBinding bind(@NonNull View rootView) {
    // Updated before each lookup; when a lookup breaks out, id still holds the view that was not
    // found.
    int id;
    // Labeled block used as a jump target: any null breaks to the error path, and control reaches
    // the return only when all 23 lookups succeed.
    missingId: {
      id = R.id.llRouteLeg;
      // findChildViewById searches inside the root's children, not the root itself; a root that is
      // not a ViewGroup yields null here, and with duplicate ids the earliest child subtree wins.
      LinearLayout llRouteLeg = ViewBindings.findChildViewById(rootView, id);
      if (llRouteLeg == null) {
        break missingId;
      }

      id = R.id.ivRouteLegIcon;
      ImageView ivRouteLegIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRouteLegIcon == null) {
        break missingId;
      }

      id = R.id.multilegVerticalLineView;
      MultilegVerticalLineView multilegVerticalLineView = ViewBindings.findChildViewById(rootView, id);
      if (multilegVerticalLineView == null) {
        break missingId;
      }

      id = R.id.multilegVerticalLineIcon;
      ImageView multilegVerticalLineIcon = ViewBindings.findChildViewById(rootView, id);
      if (multilegVerticalLineIcon == null) {
        break missingId;
      }

      id = R.id.llLegDetails;
      LinearLayout llLegDetails = ViewBindings.findChildViewById(rootView, id);
      if (llLegDetails == null) {
        break missingId;
      }

      id = R.id.tvRouteLegTitle;
      CustomTextView tvRouteLegTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteLegTitle == null) {
        break missingId;
      }

      id = R.id.tvRouteLegId;
      CustomTextView tvRouteLegId = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteLegId == null) {
        break missingId;
      }

      id = R.id.tvRouteWalkingLegId;
      TextView tvRouteWalkingLegId = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteWalkingLegId == null) {
        break missingId;
      }

      id = R.id.llLineAndDestination;
      LinearLayout llLineAndDestination = ViewBindings.findChildViewById(rootView, id);
      if (llLineAndDestination == null) {
        break missingId;
      }

      id = R.id.tvRouteLegLineImage;
      ImageView tvRouteLegLineImage = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteLegLineImage == null) {
        break missingId;
      }

      id = R.id.tvRouteLegLineTitle;
      MultilegRouteLineBadgeView tvRouteLegLineTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteLegLineTitle == null) {
        break missingId;
      }

      id = R.id.tvRouteLegLineBoundDestination;
      CustomTextView tvRouteLegLineBoundDestination = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteLegLineBoundDestination == null) {
        break missingId;
      }

      id = R.id.tvInstructions;
      CustomTextView tvInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvInstructions == null) {
        break missingId;
      }

      id = R.id.tvLegSecInstructions;
      CustomTextView tvLegSecInstructions = ViewBindings.findChildViewById(rootView, id);
      if (tvLegSecInstructions == null) {
        break missingId;
      }

      id = R.id.tvRouteLegPickupTimeTitle;
      CustomTextView tvRouteLegPickupTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteLegPickupTimeTitle == null) {
        break missingId;
      }

      id = R.id.tvRouteLegPickupTime;
      CustomTextView tvRouteLegPickupTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteLegPickupTime == null) {
        break missingId;
      }

      id = R.id.tvRouteLegDropoffTimeTitle;
      CustomTextView tvRouteLegDropoffTimeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteLegDropoffTimeTitle == null) {
        break missingId;
      }

      id = R.id.tvRouteLegDropoffTime;
      CustomTextView tvRouteLegDropoffTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteLegDropoffTime == null) {
        break missingId;
      }

      id = R.id.tvRouteLegPrice;
      CustomTextView tvRouteLegPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteLegPrice == null) {
        break missingId;
      }

      id = R.id.ivRouteLegIndicatorArrow;
      ImageView ivRouteLegIndicatorArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivRouteLegIndicatorArrow == null) {
        break missingId;
      }

      id = R.id.llBottomContainer;
      LinearLayout llBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (llBottomContainer == null) {
        break missingId;
      }

      id = R.id.llBottomDivider;
      LinearLayout llBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (llBottomDivider == null) {
        break missingId;
      }

      id = R.id.gapView;
      View gapView = ViewBindings.findChildViewById(rootView, id);
      if (gapView == null) {
        break missingId;
      }

      // The cast succeeds only when the root is a LinearLayout; otherwise ClassCastException is
      // thrown after all lookups have passed.
      return new MultilegItemBinding((LinearLayout) rootView, llRouteLeg, ivRouteLegIcon, multilegVerticalLineView, multilegVerticalLineIcon, llLegDetails, tvRouteLegTitle, tvRouteLegId, tvRouteWalkingLegId, llLineAndDestination, tvRouteLegLineImage, tvRouteLegLineTitle, tvRouteLegLineBoundDestination, tvInstructions, tvLegSecInstructions, tvRouteLegPickupTimeTitle, tvRouteLegPickupTime, tvRouteLegDropoffTimeTitle, tvRouteLegDropoffTime, tvRouteLegPrice, ivRouteLegIndicatorArrow, llBottomContainer, llBottomDivider, gapView);
    }
    // Example: if the first 20 ids resolve and llBottomContainer does not, id is
    // R.id.llBottomContainer, getResourceName turns it into its package:type/name form, and the
    // exception names that.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is the type thrown for any absent view; the message is the fixed prefix
    // plus that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
