/*
 * Asks the user to confirm an edit to a ride series, with a header, a message and a checkbox
 * caption given as non-null strings. Only the positive button reaches the listener, passing
 * whether the series checkbox is ticked. The negative button and the close icon just close the
 * dialog. The dialog is not cancelable by a back press or an outside touch, and a cancel only
 * dismisses it. The class is marked deprecated.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import via.rider.components.CustomTextView;
import via.rider.infra.R;
import via.rider.infra.dialog.BaseDialog;

@Deprecated
public class EditRideConfirmationDialog extends BaseDialog implements View.OnClickListener {
    private ImageView closeIcon;
    private CustomTextView headerView;
    private CustomTextView messageView;
    private CustomTextView positiveButton;
    private CustomTextView negativeButton;

    private SeriesCancelListener listener;
    private Activity activity;
    /**
     * The constructor requires these strings, and onCreate writes them straight into the views
     * without any empty check.
     */
    @NonNull
    private String headerText;
    @NonNull
    private String messageText;


    private CheckBox seriesCheckbox;
    private CustomTextView checkboxTextView;
    @NonNull
    private String checkboxText;

    public interface SeriesCancelListener {
        void onConfirm(boolean confirmed);
    }

    public EditRideConfirmationDialog(@NonNull Activity activity, @NonNull SeriesCancelListener listener,
                                      @NonNull String headerText, @NonNull String messageText, @NonNull String checkboxText) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.listener = listener;
        this.headerText = headerText;
        this.messageText = messageText;
        this.checkboxText = checkboxText;
    }

    /**
     * A cancel only closes the dialog; the listener is not told.
     */
    private void onCancelled(DialogInterface dialogInterface) {
        dismissIfActive();
    }

    public void dismissIfActive() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case hinwech.neumunster.R.id.btnNegative:
            case hinwech.neumunster.R.id.ivCloseIcon: {
                dismissIfActive();
                break;
            }

            case hinwech.neumunster.R.id.btnPositive: {
                // The checkbox state is read at tap time, so a ticked box gives onConfirm(true).
                // The listener is called before dismissal.
                if (listener != null) listener.onConfirm(seriesCheckbox.isChecked());
                dismissIfActive();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(hinwech.neumunster.R.layout.edit_cancel_ride_series_layout);
        // The colour is resolved through getContext(), not the stored activity.
        getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), hinwech.neumunster.R.color.colorPrimary));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnCancelListener(dialog -> onCancelled(dialog));
        closeIcon = findViewById(hinwech.neumunster.R.id.ivCloseIcon);
        closeIcon.setOnClickListener(this);
        positiveButton = findViewById(hinwech.neumunster.R.id.btnPositive);
        positiveButton.setOnClickListener(this);
        negativeButton = findViewById(hinwech.neumunster.R.id.btnNegative);
        negativeButton.setOnClickListener(this);
        headerView = findViewById(hinwech.neumunster.R.id.tvHeader);
        messageView = findViewById(hinwech.neumunster.R.id.tvMessage);
        checkboxTextView = findViewById(hinwech.neumunster.R.id.tvSeriesCheckboxText);
        seriesCheckbox = findViewById(hinwech.neumunster.R.id.seriesCheckbox);
        headerView.setText(headerText);
        messageView.setText(messageText);
        checkboxTextView.setText(checkboxText);

    }
}
