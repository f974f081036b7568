/*
 * View binding for the consent manager intro bottom sheet. inflate builds the views from the
 * layout, and bind looks up the fragment container and the consent card, throwing if either is
 * absent. The LinearLayout root and both frames are kept as final fields.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;

public final class ConsentManagerIntroBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout consentManagerFragment;

  @NonNull
  public final FrameLayout consentCard;

  private ConsentManagerIntroBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout consentManagerFragment, @NonNull FrameLayout consentCard) {
    this.rootView = rootView;
    this.consentManagerFragment = consentManagerFragment;
    this.consentCard = consentCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsentManagerIntroBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params here; the view is added to it below when asked. That
    // makes a null parent with attachToParent true fail.
    View root = inflater.inflate(R.layout.consent_manager_intro_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConsentManagerIntroBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so breaking out leaves id naming the first absent
    // view.
    missingId: {
      id = R.id.consentManagerFragment;
      FrameLayout consentManagerFragment = ViewBindings.findChildViewById(rootView, id);
      if (consentManagerFragment == null) {
        break missingId;
      }

      id = R.id.consentCard;
      // Only reached when the fragment container was found.
      FrameLayout consentCard = ViewBindings.findChildViewById(rootView, id);
      if (consentCard == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root view is a LinearLayout.
      return new ConsentManagerIntroBottomSheetBinding((LinearLayout) rootView, consentManagerFragment, consentCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resource name appended, such as the consentCard id's
    // full name when the card is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
