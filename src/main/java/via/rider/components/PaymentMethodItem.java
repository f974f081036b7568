/*
 * Row for a payment-method menu showing an optional left icon, a title and a text. Values come
 * from XML attributes at construction and from the setters later; both paths store the value and
 * rerun updateViews, which pushes the current state into the inflated child views. Background and
 * padding are forced from fixed resources, and the height once attached.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;

import hinwech.neumunster.R;

import via.rider.Styleable;

/**
 * Widget that is designed for method selection menu
 */

public class PaymentMethodItem extends RelativeLayout {

    private int drawableLeftRes;
    private String text, title;

    private ImageView leftDrawableView;
    private CustomTextView textView, titleView;

    public PaymentMethodItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * Attributes are read before updateViews, and the layout is inflated before the child lookups;
     * a null attrs leaves text and title null and the icon id at 0, so the icon is hidden.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, Styleable.PaymentMethodItem);
            // attribute indices: 0 = left drawable, 1 = text, 2 = title
            text = ta.getString(1);
            title = ta.getString(2);
            // -1 marks a missing icon; updateViews hides the icon for any id that is not positive.
            drawableLeftRes = ta.getResourceId(0, -1);
            ta.recycle();
        }

        View.inflate(getContext(), R.layout.payment_method_item_view, this);

        setBackgroundResource(R.drawable.billing_divider_background);
        setPadding(
                getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_top_bottom),
                getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_right),
                getResources().getDimensionPixelOffset(R.dimen.billing_items_margin_top_bottom));

        titleView = findViewById(R.id.title);
        textView = findViewById(R.id.text);
        leftDrawableView = findViewById(R.id.leftDrawable);
        updateViews();
    }

    private void updateViews() {
        // Empty values are skipped rather than cleared, so setting an empty text or title keeps
        // whatever the view showed before.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (drawableLeftRes > 0) {
            leftDrawableView.setImageResource(drawableLeftRes);
            leftDrawableView.setVisibility(VISIBLE);
        } else {
            leftDrawableView.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Overrides any height from the layout XML, using the params the parent assigned on
        // attach.
        getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.billing_items_height);
    }

    public void setDrawableLeft(int drawableLeftRes) {
        this.drawableLeftRes = drawableLeftRes;
        updateViews();
    }

    public void setText(String text) {
        this.text = text;
        updateViews();
    }

    public void setTitle(String title) {
        this.title = title;
        updateViews();
    }

    /**
     * Resolves the string at call time; an unknown id throws from getString.
     */
    public void setTitle(@StringRes int titleRes) {
        this.title = getResources().getString(titleRes);
        updateViews();
    }
}
