/*
 * Shows a themed dialog whose title, message and two button labels are passed to the constructor
 * and applied to the layout views in onCreate. Tapping the close icon or the negative button, or
 * cancelling the dialog, reports onDismiss to the optional listener. The positive button reports
 * onConfirm. Each button tap then closes the dialog through dismissIfActive. A blank button label
 * hides that button, while a blank title or message leaves the layout's own text in place. The
 * same stored strings also build the spoken summary sent to accessibility services.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.infra.logging.ViaLogger;

/**
 * Dialog with a title, a message and optional negative and positive buttons.
 */
public class AnnouncementDialog extends ActivityDialog implements View.OnClickListener {
    protected static final ViaLogger logger = ViaLogger.getLogger(AnnouncementDialog.class);
    /**
     * Optional. Every callback goes through notifyListener, which does nothing when this is null.
     */
    private AnnouncementDialogListener listener;
    private CustomTextView titleView;
    private CustomTextView messageView;
    private ImageView closeIcon;
    private CustomButton positiveButton;
    private CustomButton negativeButton;
    private String negativeText;
    private String positiveText;
    private String titleText;
    private String messageText;

    public interface AnnouncementDialogListener {
        /**
         * This method is called when user taps the positive button
         */
        void onConfirm();

        /**
         * This method is called when user dismisses dialog
         */
        void onDismiss();
    }

    /** The listener name ProfileUtils uses. */
    public interface Listener extends AnnouncementDialogListener {
    }

    /**
     * Constructor
     *
     * @param activity {@link Activity}
     */
    public AnnouncementDialog(Activity activity, String titleText, String messageText, String negativeText, String positiveText, AnnouncementDialogListener listener) {
        super(activity, R.style.CustomDialogTheme);
        // Kept for dismissIfActive, the string lookup in the accessibility summary and the status
        // bar colour in onCreate.
        this.mActivity = activity;
        this.listener = listener;
        this.titleText = titleText;
        this.messageText = messageText;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
    }

    /**
     * Installed as the cancel listener in onCreate, so a back press reports onDismiss just like
     * the negative button. No dismissIfActive call is needed because cancelling a Dialog already
     * dismisses it.
     */
    private void onCancelled(DialogInterface dialogInterface) {
        notifyListener(false);
    }

    /**
     * Maps the flag to one of the two callbacks: true calls onConfirm and false calls onDismiss.
     * Exactly one of them runs per call when a listener is set.
     */
    private void notifyListener(boolean isConfirmed) {
        if (listener != null) {
            if (isConfirmed) {
                listener.onConfirm();
            } else {
                listener.onDismiss();
            }
        }
    }

    @Override
    public boolean hasContent() {
        // Only the message counts. A dialog with a title and buttons but an empty or null message
        // reports no content.
        return !TextUtils.isEmpty(messageText);
    }

    public void dismissIfActive() {
        // Dismisses only while the dialog is showing and its activity is not finishing, so a
        // second tap or a late call does nothing.
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        // For window-state events the default text is replaced by one string, and the method
        // returns true without calling super. For example, title "A", message "B", negative "No"
        // and positive "Yes" with divider D give "AB" D "No" D "Yes" D. A blank label still leaves
        // its divider in place.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String hint = "";
            String hintDivider = mActivity.getResources().getString(R.string.talkback_divider);

            if (!TextUtils.isEmpty(titleText)) hint += titleText;
            if (!TextUtils.isEmpty(messageText)) hint += messageText;
            hint += hintDivider;

            if (!TextUtils.isEmpty(negativeText)) hint += negativeText;
            hint += hintDivider;

            if (!TextUtils.isEmpty(positiveText)) hint += positiveText;
            hint += hintDivider;

            event.getText().add(hint);

            return true;
        }

        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public void onClick(View view) {
        // The listener is told before dismissal, so its callback runs while the dialog is still
        // showing. The close icon shares the negative branch.
        switch (view.getId()) {
            case R.id.btnNegative:
            case R.id.ivDeleteProfileClose: {
                notifyListener(false);
                dismissIfActive();
                break;
            }

            case R.id.btnPositive: {
                notifyListener(true);
                dismissIfActive();
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_profile_dialog);
        getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        setOnCancelListener(dialog -> onCancelled(dialog));

        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        closeIcon = findViewById(R.id.ivDeleteProfileClose);
        negativeButton = findViewById(R.id.btnNegative);
        positiveButton = findViewById(R.id.btnPositive);

        closeIcon.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }

        // A blank label hides the button with GONE, so it takes no space in the layout.
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
    }

}
