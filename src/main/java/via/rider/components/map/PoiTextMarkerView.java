package via.rider.components.map;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

/**
 * A POI drawn as its title on a rounded label instead of an icon, in the POI's colors.
 */
public class PoiTextMarkerView extends PoiIconView {

    private TextView textView;

    public PoiTextMarkerView(Context context) {
        super(context);
    }

    public PoiTextMarkerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.poi_text_marker;
    }

    @Override
    protected void onViewsInflated() {
        textView = findViewById(R.id.tvPoiMarkerText);
    }

    public void setText(@Nullable String text) {
        textView.setText(text);
    }

    /** A null color keeps the label's default text color. */
    public void setMarkerTextColor(@Nullable @ColorInt Integer color) {
        if (color != null) {
            textView.setTextColor(color);
        }
    }

    /** Tints the label background; a null color keeps its default. */
    public void setMarkerBackgroundColor(@Nullable @ColorInt Integer color) {
        Drawable background = textView.getBackground();
        if (color != null && background != null) {
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
