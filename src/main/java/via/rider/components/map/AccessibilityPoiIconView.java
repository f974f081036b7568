package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

/**
 * The marker of a station with partial or no accessibility: the type's accessibility icon, tinted
 * with the POI's main color, over the type's accessibility background, which keeps its own
 * colors so the accessibility state stays recognisable.
 */
public class AccessibilityPoiIconView extends PoiIconView {

    private ImageView backgroundView;
    private ImageView iconView;

    public AccessibilityPoiIconView(Context context) {
        super(context);
    }

    public AccessibilityPoiIconView(Context context, @Nullable AttributeSet attrs) {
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

    public void setAccessibilityIcon(@Nullable @DrawableRes Integer iconResId,
                                     @Nullable @DrawableRes Integer backgroundResId,
                                     @Nullable String color) {
        if (backgroundResId != null && backgroundResId != 0) {
            backgroundView.setImageResource(backgroundResId);
        } else {
            backgroundView.setImageDrawable(null);
        }
        PoiTypeIconView.setTintedImage(iconView, iconResId == null ? 0 : iconResId, color);
    }
}
