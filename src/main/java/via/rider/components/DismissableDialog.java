/*
 * Holds a floating dialog with an optional title, message, image, Lottie animation and up to two
 * buttons, all configured through chained setters that only store values. The stored values are
 * pushed into the inflated views once, in onCreate via updateViews, so configuration must happen
 * before the dialog is first shown. Button clicks dismiss the dialog first and then call the
 * matching caller listener, and every dismissal runs the registered dismiss listeners once before
 * clearing them. For TalkBack, the whole dialog text is announced as one window-state event
 * instead of per-view events.
 */
package via.rider.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import via.rider.dialog.ActivityDialog;
import via.rider.infra.R;
import via.rider.infra.logging.ViaLogger;

public class DismissableDialog extends ActivityDialog implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(DismissableDialog.class);
    private DialogInterface.OnClickListener positiveListener = null;
    private DialogInterface.OnClickListener negativeListener = null;
    private String positiveText = null;
    private String negativeText = null;
    private String title = null;
    private String message = null;
    /**
     * Asset name handed to LottieAnimationView.setAnimation; null hides the animation view.
     */
    private String animationFile = null;
    @DrawableRes
    private int imageResId = -1;
    /**
     * Only read in onCreate, so setCancelable2 has effect only before the dialog is created.
     */
    private boolean cancelable = false;
    private boolean messageSelectable;

    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton positiveButton;
    private CustomButton negativeButton;
    private View buttonsDelimiter;
    private ResizableImageView imageView;
    private LottieAnimationView animationView;
    private View horizontalDivider;

    /**
     * Each listener is called at most once, because dismiss clears the list after calling them
     * all.
     */
    private ArrayList<OnDismissListener> dismissListeners = new ArrayList<>();

    public DismissableDialog(@NonNull Activity activity) {
        super(activity, R.style.CustomDialogThemeFloating);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside never closes the dialog, whatever the cancelable flag says.
        setCanceledOnTouchOutside(false);
        setCancelable(cancelable);
        setContentView(io.smooch.ui.R.layout.custom_dialog);

        // set status bar color
        getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), hinwech.neumunster.R.color.colorPrimary));

        titleView      = findViewById(hinwech.neumunster.R.id.tvDialogTitle);
        messageView    = findViewById(hinwech.neumunster.R.id.tvDialogMessage);
        positiveButton = findViewById(hinwech.neumunster.R.id.btnPositive);
        negativeButton = findViewById(hinwech.neumunster.R.id.btnNegative);
        buttonsDelimiter = findViewById(hinwech.neumunster.R.id.dialogButtonsDelimiter);
        horizontalDivider = findViewById(hinwech.neumunster.R.id.horizontalDivider);
        imageView      = findViewById(hinwech.neumunster.R.id.tvImage);
        animationView  = findViewById(hinwech.neumunster.R.id.dialogLottieAnimation);
        updateViews();
    }

    /**
     * Copies the stored configuration into the views. An empty or null string hides the matching
     * view rather than showing a blank one.
     */
    private void updateViews() {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setTextIsSelectable(messageSelectable);
            // text view should not be in focus
            messageView.setFocusable(false);
            messageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        //images
        if (imageResId == -1) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(imageResId);
            imageView.setVisibility(View.VISIBLE);
        }

        // animations
        if (animationFile == null) {
            animationView.setVisibility(View.GONE);
        } else {
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(animationFile);
        }

        // negative button
        negativeButton.setOnClickListener(this);
        // Without negative text the second button and both dividers go away, leaving a single
        // full-width positive button.
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
            buttonsDelimiter.setVisibility(View.GONE);
            horizontalDivider.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            buttonsDelimiter.setVisibility(View.VISIBLE);
            horizontalDivider.setVisibility(View.VISIBLE);
        }

        // positive button
        positiveButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }
    }

    @Override
    public boolean hasContent() {
        return !TextUtils.isEmpty(message) || !TextUtils.isEmpty(title);
    }

    public void addOnDismissListener(@NonNull OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    /**
     * Dismissing while the activity is finishing is skipped, as is dismissing a dialog that isn't
     * showing, so repeated calls are harmless.
     */
    public void dismissIfActive() {
        if (mActivity != null && (!mActivity.isFinishing()) && this.isShowing()) {
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Listeners run after the window is gone and are then dropped, so a second dismiss call
        // notifies no one.
        super.dismiss();
        for (OnDismissListener listener : dismissListeners) {
            listener.onDismiss(this);
        }
        dismissListeners.clear();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

            // get content description values from text fields
            String separator = mActivity.getResources().getString(hinwech.neumunster.R.string.talkback_divider);
            String description = "";
            if (!TextUtils.isEmpty(title)) {
                description += title;
                description += separator;
            }
            if (!TextUtils.isEmpty(message)) {
                description += message;
                description += separator;
            }
            if (!TextUtils.isEmpty(negativeText)) {
                description += negativeText;
                description += separator;
            }
            if (!TextUtils.isEmpty(positiveText)) {
                description += positiveText;
                description += separator;
            }

            // add content description and collapse events
            event.getText().add(description);
            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    @NonNull
    public DismissableDialog setMessage(@NonNull String value) {
        message = value;
        return this;
    }

    @NonNull
    public DismissableDialog setMessageSelectable(@NonNull boolean value) {
        messageSelectable = value;
        return this;
    }

    @NonNull
    public DismissableDialog setTitle(@Nullable String value) {
        title = value;
        return this;
    }

    @NonNull
    public DismissableDialog setCancelable2(boolean value) {
        cancelable = value;
        return this;
    }

    @NonNull
    public DismissableDialog setNegativeButton(@NonNull String text, @Nullable OnClickListener listener) {
        negativeText     = text;
        negativeListener = listener;
        return this;
    }

    @NonNull
    public DismissableDialog setPositiveButton(@NonNull String text, @Nullable OnClickListener listener) {
        positiveText     = text;
        positiveListener = listener;
        return this;
    }

    /**
     * Showing is skipped, and this is still returned, while the activity is finishing, destroyed
     * or being recreated for a configuration change, when a dialog window could not be attached.
     */
    public DismissableDialog showSafely() {
        if (!mActivity.isFinishing() &&
                !mActivity.isDestroyed() &&
                !mActivity.isChangingConfigurations()) {
            show();
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == hinwech.neumunster.R.id.btnNegative) {
            dismissIfActive();
            if (negativeListener != null) {
                negativeListener.onClick(this, BUTTON_NEGATIVE);
            }
        } else if (id == hinwech.neumunster.R.id.btnPositive) {
            dismissIfActive();
            if (positiveListener != null) {
                positiveListener.onClick(this, BUTTON_POSITIVE);
            }
        }
    }
}
