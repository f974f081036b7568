/*
 * Shows a full-screen confirmation that cannot be cancelled, after a preschedule or recurring ride
 * response. It has a title, a message, a done button and an optional book-return link. The
 * constructor copies every value from the response up front, and onCreate only binds those values.
 * onStart logs a confirmation event. Every way out (done, book return, back) goes through
 * notifyListener, which reports the choice and then dismisses.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.analytics.UserEngagementTracking;
import via.rider.analytics.logs.preschedule.PrescheduleRideConfirmationEvent;
import via.rider.analytics.logs.preschedule.PrescheduleRideConfirmationOrigin;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.mapper.PrescheduleTimeWindowFormatter;
import via.rider.util.TextFormatUtils;

public class PrescheduleConfirmationDialog extends ActivityDialog
{
    private String title;
    private SpannableString message;
    private String responseButtonText;
    private String bookReturnButtonText;
    /**
     * Set by the caller. The link also needs non-empty text from the response before it appears.
     */
    private final boolean showBookReturnButton;

    private ConfirmationListener listener;

    /**
     * Set when the response awaits approval. It hides the header image and makes the dialog use
     * the plain response message.
     */
    private boolean pendingApproval = false;
    @Nullable
    private PrescheduledRecurringRideResponse response;

    public PrescheduleConfirmationDialog(@NonNull Activity activity, @Nullable PrescheduledRecurringRideResponse response, boolean showBookReturnButton)
    {
        super(activity, R.style.DialogFullScreen);
        this.showBookReturnButton = showBookReturnButton;
        this.response = response;
        // With a null response every text stays null, so isContentValid returns false.
        if (response != null)
        {
            title = response.getTitle();
            responseButtonText = response.getResponseButtonText();
            bookReturnButtonText = response.getBookReturnButtonText();
            if (response.hasPendingApproval())
            {
                pendingApproval = true;
                message = new SpannableString(response.getResponseMessage());
            }
            else
            {
                // Without pending approval, the message comes from the time window formatter as
                // styled text rather than the raw response message.
                message = PrescheduleTimeWindowFormatter.getTimeWindowSpannableFromPrescheduleResponse(response);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preschedule_confirmation);
        setCancelable(false);
        CustomTextView bookReturnLabel = findViewById(R.id.btnBookReturn);
        CustomButton btnOk = findViewById(R.id.btnGotIt);
        CustomTextView tvTitle = findViewById(R.id.tvTitle);
        CustomTextView tvMessage = findViewById(R.id.tvMessage);
        ImageView headerImage = findViewById(R.id.ivHeaderImage);
        if (pendingApproval)
        {
            headerImage.setVisibility(View.GONE);
        }
        else
        {
            headerImage.setVisibility(View.VISIBLE);
        }

        // Lets long messages shrink down to the ultra small text size
        tvMessage.setMinAutoTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.ultra_small_text_size));

        tvTitle.setText(title);
        tvMessage.setText(message);
        // The accessibility description is set only when there is a message to format.
        if(!TextUtils.isEmpty(message)){
            tvMessage.setContentDescription(TextFormatUtils.formatTalkbackMessage(message.toString(), getContext()));
        }
        btnOk.setText(responseButtonText);
        btnOk.setOnClickListener(this::onDoneClick);
        // The link is shown only when the caller allows it and the response supplied a label. The
        // click listener is attached either way.
        if (!showBookReturnButton || TextUtils.isEmpty(bookReturnButtonText))
        {
            bookReturnLabel.setVisibility(View.GONE);
        }
        else
        {
            bookReturnLabel.setVisibility(View.VISIBLE);
        }
        bookReturnLabel.setOnClickListener(this::onBookReturnClick);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, so showing the dialog again logs again. The event always uses the
        // EDIT_RIDE origin and may carry a null response.
        logEditRideEvent(response);
    }

    private void onDoneClick(View v)
    {
        notifyListener(ConfirmationType.DONE);
    }

    private void onBookReturnClick(View v)
    {
        notifyListener(ConfirmationType.BOOK_RETURN);
    }

    /**
     * The listener is optional. The dialog dismisses whether or not anyone is told.
     */
    private void notifyListener(ConfirmationType type)
    {
        if (listener != null)
        {
            listener.onConfirmation(type);
        }
        dismiss();
    }

    private void logEditRideEvent(PrescheduledRecurringRideResponse response)
    {
        UserEngagementTracking.trackEvent(
                new PrescheduleRideConfirmationEvent(PrescheduleRideConfirmationOrigin.EDIT_RIDE, response)
        );
    }

    @Override
    public boolean isContentValid()
    {
        // True only when the constructor produced a non-empty message.
        return !TextUtils.isEmpty(message);
    }

    @Override
    protected boolean setDefaultDialogMargins()
    {
        // Answers false to the base class's margin query. This dialog uses the DialogFullScreen
        // style.
        return false;
    }

    public void setListener(@Nullable ConfirmationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onBackPressed()
    {
        // Because setCancelable(false) was called, the super call does not cancel, so back always
        // ends as DONE through notifyListener.
        super.onBackPressed();
        notifyListener(ConfirmationType.DONE);
    }

    public enum ConfirmationType
    {
        BOOK_RETURN, DONE
    }

    public interface ConfirmationListener
    {
        void onConfirmation(ConfirmationType type);
    }
}
