/*
 * Confirmation dialog for deleting a profile. Only the positive button reaches the listener, by
 * calling onConfirm. The negative button, the close icon and a cancel all close the dialog with no
 * callback. The accessibility summary reads the fixed delete message followed by the cancel and
 * delete labels.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.logging.ViaLogger;

public class ProfileConfirmDialog extends BaseDialog implements View.OnClickListener {
    protected static final ViaLogger logger = ViaLogger.getLogger(ProfileConfirmDialog.class);
    private DeleteProfileListener listener;
    private ImageView closeIcon;
    /**
     * Typed as plain View because only setOnClickListener is used, so the layout can supply any
     * clickable view.
     */
    private View negativeButton;
    private View positiveButton;

    public interface DeleteProfileListener {
        void onConfirm();
    }

    public ProfileConfirmDialog(Activity activity, DeleteProfileListener listener) {
        super(activity, R.style.CustomDialogTheme);
        this.mActivity = activity;
        this.listener = listener;
    }

    private void onCancelled(DialogInterface dialogInterface) {
        notifyListener(false);
    }

    /**
     * A false argument never reaches the listener, because DeleteProfileListener has only a
     * confirm callback.
     */
    private void notifyListener(boolean isConfirmed) {
        if (listener != null && isConfirmed) {
            listener.onConfirm();
        }
    }

    public void dismissIfActive() {
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(@NonNull AccessibilityEvent event) {
        // Builds the text in a fixed order: delete message D, cancel D, delete D, where D is the
        // divider. The method returns true so super is skipped for this event type.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            String hint = "";
            String hintDivider = mActivity.getResources().getString(R.string.talkback_divider);

            hint = hint + mActivity.getResources().getString(R.string.profile_delete_message);
            hint = hint + hintDivider;

            hint = hint + mActivity.getResources().getString(R.string.cancel);
            hint = hint + hintDivider;

            hint = hint + mActivity.getResources().getString(R.string.delete);
            hint = hint + hintDivider;

            event.getText().add(hint);

            return true;
        }

        return super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNegative:
            case R.id.ivDeleteProfileClose: {
                notifyListener(false);
                dismissIfActive();
                break;
            }

            // onConfirm runs before dismissal, while the dialog is still showing.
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
        setContentView(R.layout.delete_profile_dialog);
        getWindow().setStatusBarColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        // Cancelling ends in notifyListener(false), so it closes the dialog without notifying
        // anyone.
        setOnCancelListener(dialog -> onCancelled(dialog));

        closeIcon = findViewById(R.id.ivDeleteProfileClose);
        closeIcon.setOnClickListener(this);
        negativeButton = findViewById(R.id.btnNegative);
        positiveButton = findViewById(R.id.btnPositive);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }
}
