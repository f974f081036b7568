/*
 * Wraps fragment_consent_manager_intro, whose LinearLayout root holds a single
 * ConsentManagerIntroView. inflate builds the layout unattached, adds it to the parent only on
 * request, and then calls bind. bind finds the intro view by id and throws, naming that id, if it
 * is absent, so the consentManagerIntroView field is never null.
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
import via.rider.features.consent_manager.view.ConsentManagerIntroView;

public final class FragmentConsentManagerIntroBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConsentManagerIntroView consentManagerIntroView;

  private FragmentConsentManagerIntroBinding(@NonNull LinearLayout rootView, @NonNull ConsentManagerIntroView consentManagerIntroView) {
    this.rootView = rootView;
    this.consentManagerIntroView = consentManagerIntroView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsentManagerIntroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps inflate from returning the parent; if attachToParent is true, parent
    // must not be null or addView throws.
    View root = inflater.inflate(R.layout.fragment_consent_manager_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsentManagerIntroBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.consentManagerIntroView;
      // The view is assigned as a ConsentManagerIntroView without a cast check, so an id on
      // another widget type fails at this assignment.
      ConsentManagerIntroView consentManagerIntroView = ViewBindings.findChildViewById(rootView, id);
      if (consentManagerIntroView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentConsentManagerIntroBinding((LinearLayout) rootView, consentManagerIntroView);
    }
    // Only one id is ever checked, so a failure here always names consentManagerIntroView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
