/*
 * Renders one payment method row: a checkbox, a logo and a name from an inflated layout, plus a
 * content view inserted as child 1 that can be shown or hidden. The open state is the checkbox's
 * checked state, not the content's visibility. expand, collapse and toggle all act on child 1 and
 * can animate its height over 300 ms. An optional callback runs once the change is done. The
 * static animation helpers work on any view and report completion through setAnimationEndCallback.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ImageLoader;

public class ExpandablePaymentMethodView<T extends View> extends LinearLayout {
    private static final ViaLogger LOG = ViaLogger.getLogger(ExpandablePaymentMethodView.class);

    private CustomTextView nameView;
    /**
     * Also inserted as child 1; expand and collapse read getChildAt(1), so they rely on it staying
     * at that index.
     */
    private T expandableView;
    private CheckableImageView checkBox;
    private ImageView logoView;
    private PaymentMethodType serverPaymentMethodType;

    /**
     * The chained constructor inflates the layout first, so the content can be inserted at index 1
     * after it.
     */
    public ExpandablePaymentMethodView(T expandableView, int childInitialVisibility, @NonNull Context context, PaymentMethodType serverPaymentMethodType) {
        this(context, null);
        setExpandableView(expandableView, childInitialVisibility);
        setServerPaymentMethodType(serverPaymentMethodType);
    }

    public ExpandablePaymentMethodView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandablePaymentMethodView(@NonNull Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExpandablePaymentMethodView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.expandable_payment_method_layout, this);
        setOrientation(VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        checkBox = findViewById(R.id.civPaymentMethodSelector);
        logoView = findViewById(R.id.icPaymentMethodLogo);
        nameView = findViewById(R.id.tvPaymentMethodName);
    }

    /**
     * Does nothing, callback included, when already open. The checkbox is checked even when
     * setSelection is false or the content is missing, and the callback runs only when both are
     * present.
     */
    private void expandInternal(@Nullable View expandableView, boolean setSelection, boolean animate, @Nullable ActionCallback<? super View> callback) {
        LOG.debug("ExpandableView: expand");
        if (!isExpanded()) {
            checkBox.setChecked(true);
            if (setSelection && expandableView != null) {
                logoView.setSelected(true);

                if (animate) {
                    animateExpand(expandableView, callback);
                } else {
                    expandableView.setVisibility(VISIBLE);
                    if (callback != null) {
                        callback.call(expandableView);
                    }
                }
            }
        }
    }

    /**
     * Mirrors expandInternal: nothing happens when already closed, and only the checkbox changes
     * unless setSelection is true and the content exists.
     */
    private void collapseInternal(@Nullable View expandableView, boolean setSelection, boolean animate, @Nullable ActionCallback<? super View> callback) {
        LOG.debug("ExpandableView: collapse");
        if (isExpanded()) {
            checkBox.setChecked(false);
            if (setSelection && expandableView != null) {
                logoView.setSelected(false);
                if (animate) {
                    animateCollapse(expandableView, callback);
                } else {
                    expandableView.setVisibility(GONE);
                    if (callback != null) {
                        callback.call(expandableView);
                    }
                }
            }
        }
    }

    private void setServerPaymentMethodType(PaymentMethodType serverPaymentMethodType) {
        this.serverPaymentMethodType = serverPaymentMethodType;
    }

    public boolean isExpanded() {
        return checkBox.isChecked();
    }

    public void setExpandableView(T expandable, int initialVisibility) {
        this.expandableView = expandable;
        expandable.setVisibility(initialVisibility);
        // Index 1 places the content right after the inflated layout's first child.
        this.addView(expandable, 1);
    }

    public T getExpandableView() {
        return expandableView;
    }

    public String getPaymentMethodName() {
        // Returns the current label text as a String, so it reflects whatever setPaymentMethodName
        // set last.
        return String.valueOf(nameView.getText());
    }

    public PaymentMethodType getServerPaymentMethodType() {
        return serverPaymentMethodType;
    }

    public void setLogo(@DrawableRes int logoRes, String url) {
        ImageLoader.showImage(url, logoRes, logoView);
    }

    public void expand(boolean setSelection, boolean animate, @Nullable final ActionCallback<? super View> callback) {
        this.expandInternal(getChildAt(1), setSelection, animate, callback);
    }

    public void collapse(boolean setSelection, boolean animate, @Nullable final ActionCallback<? super View> callback) {
        this.collapseInternal(getChildAt(1), setSelection, animate, callback);
    }

    /**
     * Toggling always changes the selection and animates, so its callback runs at the end of the
     * animation.
     */
    public void toggle(@Nullable final ActionCallback<? super View> callback) {
        if (isExpanded()) {
            collapse(true, true, callback);
        } else {
            expand(true, true, callback);
        }
    }

    public void setCheckBoxVisibility(int visible) {
        checkBox.setVisibility(visible);
    }

    public void setPaymentMethodName(String name) {
        nameView.setText(name);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Animate expand view
     */
    public static void animateExpand(final View v, ActionCallback<? super View> callback) {
        // Measuring first gives the full height to grow to before the height is set to zero.
        v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // Starting from zero height with the view visible makes the animation grow from nothing.
        v.getLayoutParams().height = 0;
        v.setVisibility(VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height grows in proportion to time: with a target of 200, time 0.5 gives
                // 100. The last frame switches to WRAP_CONTENT so the content can resize later.
                v.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        setAnimationEndCallback(v, callback, a);

        v.startAnimation(a);
    }

    /**
     * Animates collapse of the view
     */
    public static void animateCollapse(final View v, ActionCallback<? super View> callback) {
        // Starts from the last measured height, so the view must already have been laid out for
        // this value to hold.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(GONE);
                } else {
                    // With a start of 200, time 0.25 gives 200 - 50 = 150; the final frame hides
                    // the view instead of setting a height.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(300);
        setAnimationEndCallback(v, callback, a);

        v.startAnimation(a);
    }

    /**
     * The callback runs at the end with the animated view. The listener then removes itself so the
     * Animation no longer references the callback.
     */
    private static void setAnimationEndCallback(View view, ActionCallback<? super View> callback, Animation a) {
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // No need to implement
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.call(view);
                }
                a.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // No need to implement
            }
        });
    }
}
