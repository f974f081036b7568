/*
 * A button that, at construction, applies through FontUtils the font named by a styled attribute,
 * or the thin typeface string resource when none is given.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import hinwech.neumunster.R;

import via.rider.AttributeIds;
import via.rider.util.FontUtils;

public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        String fontName = null;

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttributeIds.attrSetLowerS0);
            fontName = (String) a.getText(0);
            a.recycle();
        }

        // An empty or missing attribute falls back to typeface_thin, so a font is always applied
        // outside edit mode.
        applyTypeface(TextUtils.isEmpty(fontName) ? context.getString(R.string.typeface_thin) : fontName);
    }

    public void applyTypeface(String fontName) {
        // Skipped in the layout editor preview and for null names.
        if (fontName != null && !isInEditMode()) {
            FontUtils.applyTypeface(getContext(), fontName, this);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        // Passing buttonStyle keeps the theme's default button styling.
        this(context, attrs, android.R.attr.buttonStyle);
    }
}
