/*
 * Compound view that inflates the kiosk logout layout into itself and, when tapped anywhere, posts
 * a LogoutRequestedEvent on the application event bus for subscribers to act on. When the view
 * comes from XML with attributes, they override the label's text size and font and the icon's size
 * from the inflated layout.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import hinwech.neumunster.R;

import via.rider.Styleable;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.LogoutRequestedEvent;

public class KioskLogoutButton extends ConstraintLayout {

    private ImageView logoutIcon;
    private CustomTextView logoutText;

    public KioskLogoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    /**
     * Runs from the constructor after super(), so the inflated children exist before the lookups
     * below. Subclasses that override it must call this implementation, as the annotation
     * requires, or the click handler and child references are lost.
     */
    @CallSuper
    protected void initViews(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.kiosk_logout_button, this);
        setOnClickListener(v -> ViaRiderApplication.getInstance().getEventBus().post(new LogoutRequestedEvent()));
        logoutText = findViewById(R.id.tvLogout);
        logoutIcon = findViewById(R.id.ivLogout);

        // Without attributes, the sizes and font already set by the inflated layout stay
        // untouched.
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.KioskLogoutButton);
            final int defaultTextSize = context.getResources().getDimensionPixelSize(R.dimen.kiosk_logout_btn_text_size);
            final int defaultIconSize = context.getResources().getDimensionPixelSize(R.dimen.kiosk_logout_btn_icon_size);
            // attribute indices: 0 = icon size, 1 = font family, 2 = text size
            final int textSize = typedArray.getDimensionPixelSize(2, defaultTextSize);
            final int iconSize = typedArray.getDimensionPixelSize(0, defaultIconSize);

            // The dimension was read in pixels, so the unit must be PX here; the default
            // scaled-pixel unit would scale it a second time.
            logoutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The cast relies on the icon's parent being this ConstraintLayout; width and height
            // take the same value, so the icon is always square.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) logoutIcon.getLayoutParams();
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
            logoutIcon.setLayoutParams(layoutParams);

            String fontFamily = (String) typedArray.getText(1);
            // An unset or empty font attribute falls back to the medium typeface string resource.
            if (TextUtils.isEmpty(fontFamily)) {
                fontFamily = context.getString(R.string.typeface_medium);
            }
            logoutText.applyFont(fontFamily);

            // Recycled only after all three indices are read; the array must not be used
            // afterwards.
            typedArray.recycle();
        }
    }
}
