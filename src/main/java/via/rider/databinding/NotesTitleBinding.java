/*
 * Binds the notes title row: a LinearLayout root holding a checkable selector image, a
 * RelativeLayout, and title and subtitle text views. bind looks up the four children by id in
 * order and builds the binding only if all exist; otherwise it throws a NullPointerException
 * naming the first absent id. The class has no inflate method, so callers must pass an existing
 * view to bind.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;

public final class NotesTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as CheckableImageView, so the layout must put that class under R.id.civNotesSelector
   * or bind throws ClassCastException.
   */
  @NonNull
  public final CheckableImageView civNotesSelector;

  @NonNull
  public final RelativeLayout rlNotesTitle;

  @NonNull
  public final CustomTextView tvNotesTitle;

  @NonNull
  public final CustomTextView tvSubtitle;

  private NotesTitleBinding(@NonNull LinearLayout rootView, @NonNull CheckableImageView civNotesSelector, @NonNull RelativeLayout rlNotesTitle, @NonNull CustomTextView tvNotesTitle, @NonNull CustomTextView tvSubtitle) {
    this.rootView = rootView;
    this.civNotesSelector = civNotesSelector;
    this.rlNotesTitle = rlNotesTitle;
    this.tvNotesTitle = tvNotesTitle;
    this.tvSubtitle = tvSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesTitleBinding bind(@NonNull View rootView) {
    // Set before each lookup so that after a break it identifies the first view not found.
    int id;
    missingId: {
      id = R.id.civNotesSelector;
      CheckableImageView civNotesSelector = ViewBindings.findChildViewById(rootView, id);
      if (civNotesSelector == null) {
        break missingId;
      }

      id = R.id.rlNotesTitle;
      RelativeLayout rlNotesTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlNotesTitle == null) {
        break missingId;
      }

      id = R.id.tvNotesTitle;
      CustomTextView tvNotesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNotesTitle == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      CustomTextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException unless it is a LinearLayout.
      return new NotesTitleBinding((LinearLayout) rootView, civNotesSelector, rlNotesTitle, tvNotesTitle, tvSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
