/*
 * Renders an Announcement's title, body and buttons into the voucher layout and reports promo or
 * billing taps to an AnnouncementActionListener. onCreate matches each announcement button to one
 * of two fixed views by its action, either OPEN_PROMO or OPEN_BILLING, and ignores any other
 * action. The dialog can be cancelled by a back press or an outside touch, and cancelling reports
 * nothing to the listener. AnnouncementHandler decides whether there is anything to show.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.AnnouncementActionListener;
import via.rider.util.AnnouncementHandler;

/**
 * Dialog showing an announcement with optional promo and billing buttons.
 */
public class AnnouncementDialog2 extends ActivityDialog implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(AnnouncementDialog2.class);

    //views
    private CustomTextView titleView;
    private CustomTextView bodyView;
    private CustomButton promoButton;
    private CustomButton billingButton;

    //data
    private AnnouncementActionListener listener;
    private Announcement announcement;

    /**
     * Constructor
     *
     */
    public AnnouncementDialog2(@NonNull Activity activity, @Nullable Announcement announcement,
                               @NonNull AnnouncementActionListener listener) {
        super(activity, R.style.CustomDialogTheme);
        this.listener = listener;
        this.announcement = announcement;
    }

    /**
     * A non-empty label sets the text and makes the button VISIBLE. The explicit VISIBLE undoes
     * any earlier GONE. An empty or null label hides the button with GONE.
     */
    private void setButtonLabel(@NonNull CustomButton button, @Nullable String label) {
        if (!TextUtils.isEmpty(label)) {
            button.setText(label);
            button.setVisibility(View.VISIBLE);
        } else button.setVisibility(View.GONE);
    }

    /**
     * Same show-or-hide rule as setButtonLabel, applied to a text view.
     */
    private void setTextOrHide(@NonNull CustomTextView view, @Nullable String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean hasContent() {
        return AnnouncementHandler.hasContent(announcement);
    }

    public void dismissIfActive() {
        if (mActivity != null && !mActivity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Promo dismisses first and then notifies. Billing notifies first and then dismisses, so
        // only the billing callback runs while the dialog is still showing. The listener receives
        // the fixed action constant, not the announcement's button.
        switch (view.getId()) {
            case R.id.btnPromo: {
                logger.debug("EmailVerification: welcome dialog: DISMISS");
                dismissIfActive();

                if (this.listener != null) {
                    this.listener.onAnnouncementAction(AnnouncementButtonAction.OPEN_PROMO);
                }
                break;
            }

            case R.id.btnBilling: {
                logger.debug("EmailVerification: welcome dialog: ACTION");
                if (this.listener != null) {
                    this.listener.onAnnouncementAction(AnnouncementButtonAction.OPEN_BILLING);
                }
                dismissIfActive();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_voucher);
        // Unlike the other dialogs here, no cancel listener is installed, so a cancel closes the
        // dialog silently.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        //cache views
        titleView = findViewById(R.id.tvTitle);
        bodyView = findViewById(R.id.tvMessage);
        promoButton = findViewById(R.id.btnPromo);
        billingButton = findViewById(R.id.btnBilling);

        promoButton.setOnClickListener(this);
        billingButton.setOnClickListener(this);

        //load content
        if (announcement != null) {
            setTextOrHide(titleView, announcement.getTitle());
            setTextOrHide(bodyView, announcement.getBody());
            // If two buttons carry the same action, the later label wins because the loop
            // overwrites it. A button view with no matching entry keeps the layout's visibility.
            if (announcement.getButtons() != null) {
                for (AnnouncementButton button : announcement.getButtons()) {
                    if (AnnouncementButtonAction.OPEN_PROMO.equals(button.getAction())) {
                        setButtonLabel(promoButton, button.getLabel());
                    } else if (AnnouncementButtonAction.OPEN_BILLING.equals(button.getAction())) {
                        setButtonLabel(billingButton, button.getLabel());
                    }
                }
            }
        }
    }
}
