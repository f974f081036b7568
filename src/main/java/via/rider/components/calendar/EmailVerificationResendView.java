/*
 * Shows a shadowed banner that asks the rider to verify their email, and offers a resend button
 * that turns into a "resent" message. The constructor inflates the layout and looks up the views.
 * updateVisibility reads the current account from AccountManager on each call and shows the banner
 * only while the email verification state is NOT_VERIFIED. The isEmailResent flag chooses whether
 * the button or the confirmation message is shown. The owner attaches the resend action through
 * setResendButtonClickListener.
 */
package via.rider.components.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import hinwech.neumunster.R;

import via.rider.account.data_manager.AccountManager;
import via.rider.components.CustomTextView;
import via.rider.components.ShadowOutlineProvider;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.response.GetAccountResponse;

public class EmailVerificationResendView extends RelativeLayout {

    private CustomTextView notificationText;
    private View resendButton;
    private View resentMessage;

    public EmailVerificationResendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.resend_email_component, this, true);
        this.setOutlineProvider(new ShadowOutlineProvider(0, 100, 90,
                getResources().getDimensionPixelOffset(R.dimen.email_verification_resend_view_shadow_offset_y)));

        notificationText = findViewById(R.id.tvResendNotification);
        resendButton = findViewById(R.id.btnResendEmail);
        resentMessage = findViewById(R.id.llEmailResent);
    }

    public void updateVisibility(boolean isEmailResent) {
        GetAccountResponse riderAccount = AccountManager.get().getData().getAccountResponse();
        // With no account response or no verification state there is nothing to verify, so the
        // whole banner is removed from layout.
        if (riderAccount == null || riderAccount.getRiderAccount().getEmailVerificationState() == null) {
            setVisibility(GONE);
        } else {
            // The title is replaced only when it is non-empty, so an empty resend title keeps
            // whatever text the layout or an earlier call set.
            if (!TextUtils.isEmpty(riderAccount.getRiderAccount().getEmailVerificationState().getResendTitle())
            ) {
                notificationText.setText(riderAccount.getRiderAccount().getEmailVerificationState().getResendTitle());
            }
            if (VerificationState.NOT_VERIFIED.equals(riderAccount.getRiderAccount().getEmailVerificationState().getState())) {
                setVisibility(VISIBLE);
                // INVISIBLE rather than GONE keeps each hidden element's space, so swapping the
                // button for the message does not shift the layout.
                resentMessage.setVisibility(isEmailResent ? VISIBLE : INVISIBLE);
                resendButton.setVisibility(isEmailResent ? INVISIBLE : VISIBLE);
            } else {
                // Any state other than NOT_VERIFIED hides the banner, even when a resend title was
                // just applied.
                setVisibility(GONE);
            }
        }
    }

    public void setResendButtonClickListener(OnClickListener clickListener) {
        this.resendButton.setOnClickListener(clickListener);
    }
}
