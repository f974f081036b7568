package via.rider.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;
import via.rider.components.CustomTextView;

public final class NotesTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout rlNotesTitle;

  @NonNull
  public final CustomTextView tvNotesTitle;

  private NotesTitleBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout rlNotesTitle, @NonNull CustomTextView tvNotesTitle) {
    this.rootView = rootView;
    this.rlNotesTitle = rlNotesTitle;
    this.tvNotesTitle = tvNotesTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotesTitleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      return new NotesTitleBinding((LinearLayout) rootView, rlNotesTitle, tvNotesTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
