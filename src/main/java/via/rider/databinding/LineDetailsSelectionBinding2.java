/*
 * Binds the public transport line details view: a header, a Lottie animation, a row of selector
 * views with a time selector, the details list and a container for empty and error states. bind
 * resolves each child in order and, for the header and the state container, passes the found view
 * to the nested binding's own bind, so the result exposes TransportLineHeaderBinding and
 * EmptyErrorStateBinding objects rather than raw views. A missing id at this level is reported by
 * name here, while a missing view inside a nested layout makes the nested bind throw with that
 * inner id instead.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import hinwech.neumunster.R;

import via.rider.components.pubtrans.MultilineSelectorView;
import via.rider.components.pubtrans.linedetails.list.LineDetailsSelectionRecyclerView;

public final class LineDetailsSelectionBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TransportLineHeaderBinding headerBinding;

  @NonNull
  public final LottieAnimationView lineDetailsAnimation;

  @NonNull
  public final LinearLayout selectorViewsLayout;

  @NonNull
  public final MultilineSelectorView timeSelectorView;

  @NonNull
  public final LineDetailsSelectionRecyclerView lineDetailsList;

  @NonNull
  public final EmptyErrorStateBinding stateViewsBinding;

  private LineDetailsSelectionBinding2(@NonNull LinearLayout rootView,
      @NonNull TransportLineHeaderBinding headerBinding,
      @NonNull LottieAnimationView lineDetailsAnimation,
      @NonNull LinearLayout selectorViewsLayout,
      @NonNull MultilineSelectorView timeSelectorView,
      @NonNull LineDetailsSelectionRecyclerView lineDetailsList,
      @NonNull EmptyErrorStateBinding stateViewsBinding) {
    this.rootView = rootView;
    this.headerBinding = headerBinding;
    this.lineDetailsAnimation = lineDetailsAnimation;
    this.selectorViewsLayout = selectorViewsLayout;
    this.timeSelectorView = timeSelectorView;
    this.lineDetailsList = lineDetailsList;
    this.stateViewsBinding = stateViewsBinding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LineDetailsSelectionBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root of view_public_transport_line_details must be a LinearLayout, because bind casts
    // it.
    View root = inflater.inflate(R.layout.view_public_transport_line_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LineDetailsSelectionBinding2 bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.headerLayout;
      View headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so a missing view inside the header is
      // reported even when later ids here are also missing.
      TransportLineHeaderBinding headerBinding = TransportLineHeaderBinding.bind(headerLayout);

      id = R.id.lavPublicTransportLineDetails;
      LottieAnimationView lineDetailsAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lineDetailsAnimation == null) {
        break missingId;
      }

      id = R.id.llMultilineSelectorViews;
      LinearLayout selectorViewsLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectorViewsLayout == null) {
        break missingId;
      }

      // The time selector is looked up from the root, not from selectorViewsLayout, so it is found
      // wherever it sits below the root.
      id = R.id.msvTime;
      MultilineSelectorView timeSelectorView = ViewBindings.findChildViewById(rootView, id);
      if (timeSelectorView == null) {
        break missingId;
      }

      id = R.id.rvLineDetails;
      LineDetailsSelectionRecyclerView lineDetailsList = ViewBindings.findChildViewById(rootView, id);
      if (lineDetailsList == null) {
        break missingId;
      }

      // vPublicTransportStates is only the container id; its children vEmptyState and vErrorState
      // are checked by EmptyErrorStateBinding.bind.
      id = R.id.vPublicTransportStates;
      View vPublicTransportStates = ViewBindings.findChildViewById(rootView, id);
      if (vPublicTransportStates == null) {
        break missingId;
      }
      // The container must be a FrameLayout, since EmptyErrorStateBinding casts its root to one.
      EmptyErrorStateBinding stateViewsBinding = EmptyErrorStateBinding.bind(vPublicTransportStates);

      return new LineDetailsSelectionBinding2((LinearLayout) rootView, headerBinding,
          lineDetailsAnimation, selectorViewsLayout, timeSelectorView, lineDetailsList,
          stateViewsBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
