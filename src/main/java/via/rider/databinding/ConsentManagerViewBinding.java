/*
 * Holds the views of consent_manager_view: a LinearLayout root with an item layout and a size text
 * inside it. inflate builds the layout without attaching it, attaches it by hand if asked, and
 * then passes it to bind. bind looks up each required child by id in a fixed order and throws,
 * naming the first id that is missing.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;

public final class ConsentManagerViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final TextView itemSize;

  private ConsentManagerViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemLayout, @NonNull TextView itemSize) {
    this.rootView = rootView;
    this.itemLayout = itemLayout;
    this.itemSize = itemSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsentManagerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the new view rather than the parent;
    // with attachToParent true and a null parent, the addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.consent_manager_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConsentManagerViewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this labelled block leaves id
    // holding the view that was not found.
    missingId: {
      id = R.id.itemLayout;
      LinearLayout itemLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemLayout == null) {
        break missingId;
      }

      id = R.id.itemSize;
      TextView itemSize = ViewBindings.findChildViewById(rootView, id);
      if (itemSize == null) {
        break missingId;
      }

      // The cast needs the root of the layout to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ConsentManagerViewBinding((LinearLayout) rootView, itemLayout, itemSize);
    }
    // getResourceName gives the package:type/entry form of the id for the message; an id unknown
    // to the resources would throw NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
