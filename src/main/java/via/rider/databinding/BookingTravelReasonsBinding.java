/*
 * Binds the booking travel reasons screen, a LinearLayout root holding a skeleton placeholder, a
 * tracking header, a scroll view with its container, and four included sections. Each included
 * section is found as a plain View and then wrapped by its own binding class, so the holder
 * exposes a nested binding for each section instead of a bare view. Building happens top-down:
 * inflate produces the tree, bind resolves the direct children, and each nested bind resolves that
 * section's own children before the next lookup starts. Any missing view, whether direct or
 * nested, stops the build with an exception.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hinwech.neumunster.R;

import via.rider.components.details.BookingDetailsSkeletonView;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;

public final class BookingTravelReasonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BookingDetailsSkeletonView detailsSkeletonView;

  @NonNull
  public final BookingFlowTrackingHeaderView flowTrackingHeader;

  @NonNull
  public final LinearLayout llDetailsContainer;

  @NonNull
  public final ScrollView svDetailsMain;

  @NonNull
  public final NotesContentBinding vBookingDetailsNotesContent;

  @NonNull
  public final NotesTitleBinding vBookingDetailsNotesTitle;

  @NonNull
  public final TravelReasonContentBinding vBookingDetailsTravelReasonContent;

  @NonNull
  public final TravelReasonSelectorBinding vBookingDetailsTravelReasonTitle;

  private BookingTravelReasonsBinding(@NonNull LinearLayout rootView,
      @NonNull BookingDetailsSkeletonView detailsSkeletonView,
      @NonNull BookingFlowTrackingHeaderView flowTrackingHeader, @NonNull LinearLayout llDetailsContainer,
      @NonNull ScrollView svDetailsMain,
      @NonNull NotesContentBinding vBookingDetailsNotesContent,
      @NonNull NotesTitleBinding vBookingDetailsNotesTitle,
      @NonNull TravelReasonContentBinding vBookingDetailsTravelReasonContent,
      @NonNull TravelReasonSelectorBinding vBookingDetailsTravelReasonTitle) {
    this.rootView = rootView;
    this.detailsSkeletonView = detailsSkeletonView;
    this.flowTrackingHeader = flowTrackingHeader;
    this.llDetailsContainer = llDetailsContainer;
    this.svDetailsMain = svDetailsMain;
    this.vBookingDetailsNotesContent = vBookingDetailsNotesContent;
    this.vBookingDetailsNotesTitle = vBookingDetailsNotesTitle;
    this.vBookingDetailsTravelReasonContent = vBookingDetailsTravelReasonContent;
    this.vBookingDetailsTravelReasonTitle = vBookingDetailsTravelReasonTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookingTravelReasonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attachToRoot stays false so inflate returns the
    // layout root, which bind requires, and attaching is done by hand when asked.
    View root = inflater.inflate(R.layout.booking_travel_details_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookingTravelReasonsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups and nested binds run in order; the first null breaks out of the block with id naming
    // the view that was not found.
    missingId: {
      id = R.id.detailsSkeletonView;
      BookingDetailsSkeletonView detailsSkeletonView = ViewBindings.findChildViewById(rootView, id);
      if (detailsSkeletonView == null) {
        break missingId;
      }

      id = R.id.flowTrackingHeader;
      BookingFlowTrackingHeaderView flowTrackingHeader = ViewBindings.findChildViewById(rootView, id);
      if (flowTrackingHeader == null) {
        break missingId;
      }

      id = R.id.llContainer;
      LinearLayout llDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsContainer == null) {
        break missingId;
      }

      id = R.id.svDetailsMain;
      ScrollView svDetailsMain = ViewBindings.findChildViewById(rootView, id);
      if (svDetailsMain == null) {
        break missingId;
      }

      id = R.id.vBookingDetailsNotesContent;
      // Typed only as View because this object is just the root of an included layout; its typed
      // children come from the nested bind on the next step.
      View vBookingDetailsNotesContent = ViewBindings.findChildViewById(rootView, id);
      if (vBookingDetailsNotesContent == null) {
        break missingId;
      }
      // The nested bind runs its own lookups under this included root and throws its own exception
      // if one of those children is missing, so a failure here names a child id of the section
      // rather than vBookingDetailsNotesContent.
      NotesContentBinding binding_vBookingDetailsNotesContent = NotesContentBinding.bind(vBookingDetailsNotesContent);

      id = R.id.vBookingDetailsNotesTitle;
      View vBookingDetailsNotesTitle = ViewBindings.findChildViewById(rootView, id);
      if (vBookingDetailsNotesTitle == null) {
        break missingId;
      }
      NotesTitleBinding binding_vBookingDetailsNotesTitle = NotesTitleBinding.bind(vBookingDetailsNotesTitle);

      id = R.id.vBookingDetailsTravelReasonContent;
      View vBookingDetailsTravelReasonContent = ViewBindings.findChildViewById(rootView, id);
      if (vBookingDetailsTravelReasonContent == null) {
        break missingId;
      }
      TravelReasonContentBinding binding_vBookingDetailsTravelReasonContent = TravelReasonContentBinding.bind(vBookingDetailsTravelReasonContent);

      id = R.id.vBookingDetailsTravelReasonTitle;
      View vBookingDetailsTravelReasonTitle = ViewBindings.findChildViewById(rootView, id);
      if (vBookingDetailsTravelReasonTitle == null) {
        break missingId;
      }
      // TravelReasonSelectorBinding.bind casts the view to RelativeLayout, so the included root
      // with this id must be a RelativeLayout or this step throws ClassCastException.
      TravelReasonSelectorBinding binding_vBookingDetailsTravelReasonTitle = TravelReasonSelectorBinding.bind(vBookingDetailsTravelReasonTitle);

      // Reached only after all four direct lookups and all four nested binds succeeded; the root
      // must be a LinearLayout for the cast.
      return new BookingTravelReasonsBinding((LinearLayout) rootView, detailsSkeletonView,
          flowTrackingHeader, llDetailsContainer, svDetailsMain, binding_vBookingDetailsNotesContent,
          binding_vBookingDetailsNotesTitle, binding_vBookingDetailsTravelReasonContent,
          binding_vBookingDetailsTravelReasonTitle);
    }
    // Only a direct lookup failure arrives here, since nested bind failures throw from inside
    // their own bind methods.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
