package via.rider.databinding;

import android.widget.ImageView;

public final class ImageViewBinding {
    private ImageViewBinding() {
    }

    /**
     * A resource id of 0 clears the image.
     */
    public static void setImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }
}
