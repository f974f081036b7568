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

public final class ViewPublicTransportLineDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TransportLineHeaderBinding header;

  @NonNull
  public final LottieAnimationView lavPublicTransportLineDetails;

  @NonNull
  public final LinearLayout progressView;

  @NonNull
  public final MultilineSelectorView msvTime;

  @NonNull
  public final LineDetailsSelectionRecyclerView lineDetailsList;

  @NonNull
  public final EmptyErrorStateBinding states;

  private ViewPublicTransportLineDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TransportLineHeaderBinding header,
      @NonNull LottieAnimationView lavPublicTransportLineDetails,
      @NonNull LinearLayout progressView,
      @NonNull MultilineSelectorView msvTime,
      @NonNull LineDetailsSelectionRecyclerView lineDetailsList,
      @NonNull EmptyErrorStateBinding states) {
    this.rootView = rootView;
    this.header = header;
    this.lavPublicTransportLineDetails = lavPublicTransportLineDetails;
    this.progressView = progressView;
    this.msvTime = msvTime;
    this.lineDetailsList = lineDetailsList;
    this.states = states;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPublicTransportLineDetailsBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ViewPublicTransportLineDetailsBinding bind(@NonNull View rootView) {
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
      TransportLineHeaderBinding header = TransportLineHeaderBinding.bind(headerLayout);

      id = R.id.lavPublicTransportLineDetails;
      LottieAnimationView lavPublicTransportLineDetails = ViewBindings.findChildViewById(rootView, id);
      if (lavPublicTransportLineDetails == null) {
        break missingId;
      }

      id = R.id.llMultilineSelectorViews;
      LinearLayout progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // The time selector is looked up from the root, not from progressView, so it is found
      // wherever it sits below the root.
      id = R.id.msvTime;
      MultilineSelectorView msvTime = ViewBindings.findChildViewById(rootView, id);
      if (msvTime == null) {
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
      EmptyErrorStateBinding states = EmptyErrorStateBinding.bind(vPublicTransportStates);

      return new ViewPublicTransportLineDetailsBinding((LinearLayout) rootView, header,
          lavPublicTransportLineDetails, progressView, msvTime, lineDetailsList,
          states);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
