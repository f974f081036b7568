/*
 * View binding for the QR scan overlay. inflate adds the layout's content to the given parent and
 * then binds the parent itself, and bind finds the torch and frame images under whatever root it
 * receives. Because the parent becomes the binding root, getRoot returns a plain View.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import hinwech.neumunster.R;

public final class QrBasicScanViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView flashImage;

  @NonNull
  public final ImageView frameImage;

  private QrBasicScanViewBinding(@NonNull View rootView, @NonNull ImageView flashImage, @NonNull ImageView frameImage) {
    this.rootView = rootView;
    this.flashImage = flashImage;
    this.frameImage = frameImage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static QrBasicScanViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The parent is checked explicitly because the layout is attached to it, and the parent then
    // serves as the binding root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the content to parent. Its return value is ignored because
    // bind is given the parent.
    inflater.inflate(R.layout.qr_basic_scan_view, parent);
    return bind(parent);
  }

  @NonNull
  public static QrBasicScanViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The field names differ from the ids: flashImage is looked up as R.id.torch and frameImage
      // as R.id.qrFrame.
      id = R.id.torch;
      ImageView flashImage = ViewBindings.findChildViewById(rootView, id);
      if (flashImage == null) {
        break missingId;
      }

      id = R.id.qrFrame;
      ImageView frameImage = ViewBindings.findChildViewById(rootView, id);
      if (frameImage == null) {
        break missingId;
      }

      return new QrBasicScanViewBinding(rootView, flashImage, frameImage);
    }
    // Only the first missing id is reported; for example, when R.id.torch is absent, qrFrame is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
