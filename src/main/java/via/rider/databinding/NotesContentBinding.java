/*
 * Binds the notes content views: a LinearLayout root plus two address labels and two edit fields,
 * one pair for pickup and one for dropoff. Only bind is offered, so callers pass a view tree that
 * already exists. bind looks up the four children in order and throws a NullPointerException
 * naming the first id it cannot find.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;

public final class NotesContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; the constructor assigns the root here instead of looking it up, so
   * this view cannot be absent.
   */
  @NonNull
  public final LinearLayout llNotesContent;

  @NonNull
  public final CustomTextView tvNotesPickupAddress;

  @NonNull
  public final CustomEditText cetNotesPickup;

  @NonNull
  public final CustomTextView tvNotesDropoffAddress;

  @NonNull
  public final CustomEditText cetNotesDropoff;

  /**
   * Takes no llNotesContent argument, because that field is filled from rootView.
   */
  private NotesContentBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView tvNotesPickupAddress, @NonNull CustomEditText cetNotesPickup, @NonNull CustomTextView tvNotesDropoffAddress, @NonNull CustomEditText cetNotesDropoff) {
    this.rootView = rootView;
    this.llNotesContent = rootView;
    this.tvNotesPickupAddress = tvNotesPickupAddress;
    this.cetNotesPickup = cetNotesPickup;
    this.tvNotesDropoffAddress = tvNotesDropoffAddress;
    this.cetNotesDropoff = cetNotesDropoff;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvNotesPickupAddress;
      CustomTextView tvNotesPickupAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvNotesPickupAddress == null) {
        break missingId;
      }

      id = R.id.cetNotesPickup;
      CustomEditText cetNotesPickup = ViewBindings.findChildViewById(rootView, id);
      if (cetNotesPickup == null) {
        break missingId;
      }

      id = R.id.tvNotesDropoffAddress;
      CustomTextView tvNotesDropoffAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvNotesDropoffAddress == null) {
        break missingId;
      }

      id = R.id.cetNotesDropoff;
      CustomEditText cetNotesDropoff = ViewBindings.findChildViewById(rootView, id);
      if (cetNotesDropoff == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other class throws ClassCastException here.
      return new NotesContentBinding((LinearLayout) rootView, tvNotesPickupAddress, cetNotesPickup, tvNotesDropoffAddress, cetNotesDropoff);
    }
    // id still holds the lookup that failed; for example, with both pickup views found and
    // tvNotesDropoffAddress absent, the message names tvNotesDropoffAddress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
