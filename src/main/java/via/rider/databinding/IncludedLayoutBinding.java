/*
 * Binds a loader layout that holds a Lottie animation and a progress bar. bind checks the
 * animation first and the progress bar second, and throws a NullPointerException with the first
 * missing id's resource name; the binding is built only when both exist.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import hinwech.neumunster.R;

public final class IncludedLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LottieAnimationView loaderAnimation;

  @NonNull
  public final ProgressBar progressLoader;

  private IncludedLayoutBinding(@NonNull View rootView,
      @NonNull LottieAnimationView loaderAnimation, @NonNull ProgressBar progressLoader) {
    this.rootView = rootView;
    this.loaderAnimation = loaderAnimation;
    this.progressLoader = progressLoader;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludedLayoutBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    missingId: {
      id = R.id.mapStatelessMarkerLottieLoader;
      LottieAnimationView loaderAnimation = ViewBindings.findChildViewById(rootView, id);
      if (loaderAnimation == null) {
        break missingId;
      }

      id = R.id.mapStatelessMarkerProgressLoader;
      ProgressBar progressLoader = ViewBindings.findChildViewById(rootView, id);
      if (progressLoader == null) {
        break missingId;
      }

      // The root is passed through unchanged; only the two children are checked for type and
      // presence.
      return new IncludedLayoutBinding(rootView, loaderAnimation, progressLoader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
