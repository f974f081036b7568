/*
 * Looks up the views of a recurring-ride-days layout and holds them as fields. inflate inflates
 * the layout without attaching it, optionally adds it to the parent, and hands the root to bind.
 * bind resolves each child by id and throws when any of them is absent.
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

import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.RecurringRideDaysRecyclerView;

public final class RecurringRideDaysBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final RecurringRideDaysRecyclerView recurringRideDaysView;

  @NonNull
  public final CustomTextView titleView;

  private RecurringRideDaysBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout containerLayout,
      @NonNull RecurringRideDaysRecyclerView recurringRideDaysView,
      @NonNull CustomTextView titleView) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.recurringRideDaysView = recurringRideDaysView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecurringRideDaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent, which bind
    // then casts.
    View root = inflater.inflate(R.layout.recurring_ride_days_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecurringRideDaysBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id holding that view's id, so the exception
    // below names the first missing view.
    missingId: {
      // The container is the root view itself, cast to a relative layout.
      RelativeLayout containerLayout = (RelativeLayout) rootView;

      id = R.id.rvRecurringRideDays;
      RecurringRideDaysRecyclerView recurringRideDaysView = ViewBindings.findChildViewById(rootView, id);
      if (recurringRideDaysView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      CustomTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new RecurringRideDaysBinding((RelativeLayout) rootView, containerLayout,
          recurringRideDaysView, titleView);
    }
    // getResourceName turns the missing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
