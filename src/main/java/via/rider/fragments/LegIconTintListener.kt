package via.rider.fragments

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.request.target.ImageViewTarget

/** Shows a loaded transit line icon in the line's color (when the icon may be tinted). */
class LegIconTintListener(
    view: ImageView,
    @ColorInt private val color: Int,
    private val tintable: Boolean,
) : ImageViewTarget<Drawable>(view) {
    override fun setResource(resource: Drawable?) {
        val icon = if (resource != null && tintable) DrawableCompat.wrap(resource.mutate()).also { DrawableCompat.setTint(it, color) } else resource
        view.setImageDrawable(icon)
    }
}
