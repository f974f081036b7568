/*
 * Loads images from URLs into ImageViews with Glide, caching both source and transformed data on
 * disk. loadImage hands the loaded drawable or the failure to a caller callback instead of filling
 * the view itself. showImage fills the view directly and falls back to a placeholder resource on
 * an empty URL or a failed load. Both bind their requests to the application context, so a request
 * is not tied to an activity's lifecycle.
 */
package via.rider.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import hinwech.neumunster.R;
import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

public class ImageLoader {

    private static final ViaLogger logger = ViaLogger.getLogger(ImageLoader.class);

    /**
     * Because the target overrides both result methods, the view is used for sizing and the
     * drawable is not placed into it here. The callback may be null, and then results are dropped.
     */
    public static void loadImage(final String url, final ImageView view, final ImageLoadCallback callback) {
        com.bumptech.glide.Glide.with(ViaRiderApplication.getInstance2())
                .load(url)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .transition(com.bumptech.glide.GenericTransitionOptions.with(R.anim.viapass_logo_slide_anim))
                .into(new com.bumptech.glide.request.target.ViewTarget<ImageView, Drawable>(view) {

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable drawable,
                                  @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        if (callback != null) {
                            callback.onLoaded(drawable);
                        }
                    }
                });
    }

    /**
     * The view is hidden only when there is neither a URL nor a placeholder. For example, an empty
     * URL with a nonzero placeholder leaves the view visible and showing the placeholder.
     */
    public static void showImage(String url, @DrawableRes int placeholderImageResId, ImageView view) {
        if (TextUtils.isEmpty(url) && placeholderImageResId == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(url)) {
            view.setImageResource(placeholderImageResId);
            return;
        }

        com.bumptech.glide.Glide.with(ViaRiderApplication.getInstance2())
                .load(url)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .fitCenter()
                .listener(new RequestListener<Drawable>() {

                    // Returning true tells Glide the failure is handled, so the placeholder set
                    // here is what the view shows.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                     com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        logger.warning("Loading image: " + url + " failed");
                        view.setImageResource(placeholderImageResId);
                        return true;
                    }

                    // Returning false lets Glide go on and put the drawable into the view.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                     com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        logger.debug("image: " + url + " loaded");
                        return false;
                    }
                })
                .into(view);
    }

    public interface ImageLoadCallback {

        void onLoaded(Drawable drawable);

        void onError();
    }
}
