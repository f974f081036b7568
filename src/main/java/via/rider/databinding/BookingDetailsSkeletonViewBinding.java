/*
 * View binding for the booking details skeleton layout. inflate builds the views from the layout,
 * and bind looks up the two required skeleton rows and throws if either is absent. The root and
 * both rows are kept as final fields.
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
import hinwech.neumunster.R;

public final class BookingDetailsSkeletonViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llTravelReasonSkeleton;

  @NonNull
  public final LinearLayout llNotesSkeleton;

  private BookingDetailsSkeletonViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llTravelReasonSkeleton, @NonNull LinearLayout llNotesSkeleton) {
    this.rootView = rootView;
    this.llTravelReasonSkeleton = llTravelReasonSkeleton;
    this.llNotesSkeleton = llNotesSkeleton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookingDetailsSkeletonViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with the parent, for its layout params, but without attaching. Attaching happens
    // below only when asked, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.booking_details_skeleton_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookingDetailsSkeletonViewBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each lookup records its id first, so a break leaves id holding the view that
    // was not found.
    missingId: {
      id = R.id.llTravelReasonSkeleton;
      // findChildViewById searches below the root, not the root itself.
      LinearLayout llTravelReasonSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (llTravelReasonSkeleton == null) {
        break missingId;
      }

      id = R.id.llNotesSkeleton;
      LinearLayout llNotesSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (llNotesSkeleton == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new BookingDetailsSkeletonViewBinding((LinearLayout) rootView, llTravelReasonSkeleton, llNotesSkeleton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If llNotesSkeleton is absent, for example, the message ends with that id's full resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
