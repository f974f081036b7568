/*
 * Offers to call the driver, and styles the call button, the message and both icons for the ride
 * supplier through CallDriverStyle.Popup. A tap on the call area reports the phone number through
 * onCallRequested. The close icon and a cancel report null instead, so a null argument means no
 * call was chosen. A call tap with an empty number reports nothing and only logs. The
 * accessibility summary is built from fixed strings and does not depend on the supplier's style.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;
import via.rider.components.styles.CallDriverStyle$Popup;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.DrawableUtils;

public class CallDriverDialog extends BaseDialog implements View.OnClickListener {
    protected static final ViaLogger logger = ViaLogger.getLogger(CallDriverDialog.class);
    private CallDriverListener listener;
    protected ImageView closeIcon;
    protected ImageView phoneIcon;
    protected LinearLayout positiveButtonLayout;
    protected ImageView driverIcon;
    protected CustomTextView callText;
    protected CustomTextView messageView;

    protected String phoneNumber;
    /**
     * Passed to CallDriverStyle.Popup.getCallDriverStyle in applyStyle to choose colours, texts
     * and icons.
     */
    protected RideSupplier rideSupplier;

    public interface CallDriverListener {
        void onCallRequested(String phoneNumber);
    }


    public CallDriverDialog(Activity activity, String phoneNumber, RideSupplier supplier, CallDriverListener listener) {
        super(activity, R.style.CustomDialogTheme);
        this.rideSupplier = supplier;
        this.mActivity = activity;
        this.phoneNumber = phoneNumber;
        this.listener = listener;
    }

    /**
     * A cancel reports null, the same as the close icon.
     */
    private void onCancelled(DialogInterface dialogInterface) {
        notifyListener(null);
    }

    /**
     * The path argument is either the phone number or null. The listener is called only when it is
     * set.
     */
    private void notifyListener(String path) {
        if (listener != null) {
            listener.onCallRequested(path);
        }
    }

    public void dismissIfActive() {
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    /**
     * Must run after onCreate has found positiveButtonLayout, callText and phoneIcon, because this
     * method writes to them without looking them up. It finds messageView and driverIcon itself,
     * which is why onCreate calls it last.
     */
    public void applyStyle() {
        messageView = findViewById(R.id.tvCallDriverMessage);
        driverIcon = findViewById(R.id.ivDriver);

        CallDriverStyle$Popup style = CallDriverStyle$Popup.getCallDriverStyle(rideSupplier);
        // The call button's background is built from white and the style's button colour by
        // DrawableUtils.
        positiveButtonLayout.setBackground(DrawableUtils.createBackground(getContext(), R.color.white, style.getButtonColorId()));
        callText.setText(style.getButtonTextId());
        messageView.setText(style.getMessageId());
        driverIcon.setImageResource(style.getDriverIconId());
        phoneIcon.setImageResource(style.getPhoneIconId());
        callText.setTextColor(ContextCompat.getColor(mActivity, style.getButtonTextColorId()));
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        // The spoken order is fixed: confirmation text D, positive label D, close label D, where D
        // is the divider string. The method returns true so super is not used for this event type.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String hint = "";

            String hintDivider = mActivity.getResources().getString(R.string.talkback_divider);

            hint = hint + mActivity.getResources().getString(R.string.call_driver_confirmation);
            hint = hint + hintDivider;

            hint = hint + mActivity.getResources().getString(R.string.call_driver_positive);
            hint = hint + hintDivider;

            hint = hint + mActivity.getResources().getString(R.string.button_close);
            hint = hint + hintDivider;

            event.getText().add(hint);

            return true;
        }

        return super.dispatchPopulateAccessibilityEvent(event);
    }

    public void onCallClicked() {
        // With an empty or null number the listener is not called. onClick still dismisses the
        // dialog afterwards.
        if (!TextUtils.isEmpty(phoneNumber)) {
            notifyListener(phoneNumber);
        } else {
            logger.debug("mRideSupplier = " + rideSupplier + "; mPhoneNumber = " + phoneNumber);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The call request goes out before dismissal.
            case R.id.call_driver_positive_ll: {
                onCallClicked();
                dismissIfActive();
                break;
            }

            case R.id.ivCallDriverClose: {
                notifyListener(null);
                dismissIfActive();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_driver_dialog);
        getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        setOnCancelListener(dialog -> onCancelled(dialog));

        positiveButtonLayout = findViewById(R.id.call_driver_positive_ll);
        positiveButtonLayout.setOnClickListener(this);
        closeIcon = findViewById(R.id.ivCallDriverClose);
        closeIcon.setOnClickListener(this);
        phoneIcon = findViewById(R.id.ivPhone);
        callText = findViewById(R.id.tvCall);

        applyStyle();
    }
}
