/*
 * Shows a floating, non-cancelable dialog with a header, title and subtitle taken from a
 * PurchaseMessage, plus a single acknowledgement action. The "got it" button and the close icon
 * both call onGotItClicked, which hides the progress bar and calls the listener's onGotIt. Neither
 * tap calls dismiss in this class. dismissIfActive is public for callers that need to close the
 * dialog. hasContent lets a caller skip showing a message that has no text.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.purchase.PurchaseMessage;
import via.rider.infra.R;

public class NewMessageDialog extends ActivityDialog implements View.OnClickListener {
    private ImageView closeIcon;
    private CustomButton gotItButton;
    private CustomTextView headerView, titleView, subtitleView;
    private ProgressBar progressBar;
    /**
     * May be null. Both hasContent and onCreate check for null before reading it.
     */
    private PurchaseMessage purchaseMessage;

    public interface PurchaseDialogListener {
        void onGotIt();
    }


    private PurchaseDialogListener listener;
    private Activity activity;

    /**
     * Constructor
     *
     * @param activity {@link Activity}
     */
    public NewMessageDialog(Activity activity, PurchaseMessage purchaseMessage, PurchaseDialogListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.listener = listener;
        this.purchaseMessage = purchaseMessage;
    }

    /**
     * Both steps are skipped when no listener is set, so the progress bar then stays as the layout
     * leaves it.
     */
    private void onGotItClicked() {
        if (listener != null) {
            progressBar.setVisibility(View.GONE);
            listener.onGotIt();
        }
    }

    /**
     * Registered in onCreate so that a cancel is treated like the acknowledgement tap.
     */
    private void onCancelled(DialogInterface dialogInterface) {
        onGotItClicked();
    }

    @Override
    public boolean hasContent() {
        // True when at least one of header, subtitle or title is non-empty. For example, a message
        // with only a title gives true, and a null message gives false.
        return purchaseMessage != null &&
                (!TextUtils.isEmpty(purchaseMessage.getHeader()) ||
                        !TextUtils.isEmpty(purchaseMessage.getSubtitle()) ||
                        !TextUtils.isEmpty(purchaseMessage.getTitle()));
    }

    public void dismissIfActive() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case hinwech.neumunster.R.id.btnGotIt:
            case hinwech.neumunster.R.id.ivCloseIcon: {
                onGotItClicked();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(hinwech.neumunster.R.layout.viapass_dialog_layout);
        getWindow().setStatusBarColor(ContextCompat.getColor(activity, hinwech.neumunster.R.color.colorPrimary));
        // Together with setCancelable(false), neither an outside touch nor a back press closes the
        // dialog. The only exits are the two views wired below.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(dialog -> onCancelled(dialog));
        headerView = findViewById(hinwech.neumunster.R.id.tvMessageHeader);
        titleView = findViewById(hinwech.neumunster.R.id.tvMessageTitle);
        subtitleView = findViewById(hinwech.neumunster.R.id.tvMessageSubtitle);
        //if the message was received -> display the corresponding data
        if (purchaseMessage != null) {
            if (!TextUtils.isEmpty(purchaseMessage.getHeader())) {
                headerView.setText(purchaseMessage.getHeader());
            }

            if (!TextUtils.isEmpty(purchaseMessage.getTitle())) {
                titleView.setText(purchaseMessage.getTitle());
            }

            if (!TextUtils.isEmpty(purchaseMessage.getSubtitle())) {
                subtitleView.setText(purchaseMessage.getSubtitle());
            }

        }
        //apply letter spacing for subtitle regardless of the message type
        subtitleView.setLetterSpacing((float) .05);

        progressBar = findViewById(hinwech.neumunster.R.id.progress_in_dialog);
        closeIcon = findViewById(hinwech.neumunster.R.id.ivCloseIcon);
        closeIcon.setOnClickListener(this);
        gotItButton = findViewById(hinwech.neumunster.R.id.btnGotIt);
        gotItButton.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        // Adds no behaviour beyond the superclass.
        super.onStop();
    }
}
