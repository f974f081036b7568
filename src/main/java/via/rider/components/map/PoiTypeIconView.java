package via.rider.components.map;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

/**
 * The marker of a POI type: the type's icon, tinted with the POI's main color, over the type's
 * background shape, tinted with its secondary color.
 */
public class PoiTypeIconView extends PoiIconView {

    private ImageView backgroundView;
    private ImageView iconView;

    public PoiTypeIconView(Context context) {
        super(context);
    }

    public PoiTypeIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.poi_marker;
    }

    @Override
    protected void onViewsInflated() {
        backgroundView = findViewById(R.id.backgroundView);
        iconView = findViewById(R.id.iconView);
    }

    public void setIcon(@DrawableRes int iconResId, @Nullable String color) {
        setTintedImage(iconView, iconResId, color);
    }

    public void setIconBackground(@DrawableRes int backgroundResId, @Nullable String color) {
        setTintedImage(backgroundView, backgroundResId, color);
    }

    /** An image without a resource is cleared; a color that can't be parsed leaves it untinted. */
    static void setTintedImage(ImageView imageView, @DrawableRes int resId, @Nullable String color) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
            return;
        }
        imageView.setImageResource(resId);
        Integer tint = parseColor(color);
        if (tint != null) {
            imageView.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        } else {
            imageView.clearColorFilter();
        }
    }
}
