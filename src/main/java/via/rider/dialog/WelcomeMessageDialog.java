/*
 * Shows a welcome message with a single "got it" button. The message is wrapped for right-to-left
 * display when the device uses RTL. Both the button tap and a cancel from a back press dismiss the
 * dialog and then call onGotIt on the optional listener. An outside touch is ignored. hasContent
 * checks only the stored message, so a caller can skip an empty welcome.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.DismissableDialog;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.RtlUtils;

public class WelcomeMessageDialog extends DismissableDialog implements View.OnClickListener {

    // logger
    private static final ViaLogger logger14 = ViaLogger.getLogger(WelcomeMessageDialog.class);

    public interface WelcomeDismissListener {
        void onGotIt();
    }

    private CustomTextView messageView2;
    private CustomButton gotItButton;
    /**
     * Holds the message after any RTL wrapping. The constructor is the only place it is assigned.
     */
    private String message2;
    private WelcomeDismissListener listener;

    /**
     * Constructor
     *
     * @param activity {@link Activity}
     */
    public WelcomeMessageDialog(@NonNull Activity activity, @NonNull String message, @Nullable WelcomeDismissListener listener) {
        super(activity);
        this.message2 = message;
        this.listener = listener;

        // if device is set to RTL -> update the content
        if (RtlUtils.isRtlEnabled(activity)) {
            this.message2 = RtlUtils.wrapInRtl(this.message2);
        }
    }

    /**
     * Dismisses before the callback, so the listener runs after the dialog has been asked to
     * close.
     */
    private void onCancelled(DialogInterface dialogInterface) {
        dismiss();
        if (listener != null) {
            listener.onGotIt();
        }
    }

    @Override
    public boolean hasContent() {
        //only test the passed message, the rest of the local properties are fixed
        return !TextUtils.isEmpty(message2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnWelcomeGotIt: {
                dismiss();
                if (listener != null) {
                    listener.onGotIt();
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A back press cancels the dialog and reaches onCancelled, but a touch outside it does
        // not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        //to handle user tap outside, or cancel button tap
        setOnCancelListener(dialog -> onCancelled(dialog));
        setContentView(R.layout.welcome_message_dialog);
        getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        messageView2 = findViewById(R.id.tvWelcomeMessage);
        messageView2.setText(message2);

        gotItButton = findViewById(R.id.btnWelcomeGotIt);
        gotItButton.setOnClickListener(this);
    }

}
