/*
 * Abstract base for modal announcement dialogs. A subclass supplies only the layout id. onCreate
 * finds views by fixed ids, so every layout must provide them. bindAnnouncement fills the title,
 * subtitle and body, and picks the illustration from the AnnouncementType. It also matches each
 * announcement button's action against the type's positive and negative actions to label, show and
 * style the two buttons. Clicks notify the listener and dismiss. show() is skipped when the
 * announcement has no content, and back or outside touches cannot cancel the dialog.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import hinwech.neumunster.R;

import via.rider.components.CustomTextView;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.util.AnnouncementHandler;
import via.rider.util.FontUtils;
import via.rider.util.KioskModeManager;
import via.rider.util.TextFormatUtils;

public abstract class DefaultAnnouncementDialog extends Dialog implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(DefaultAnnouncementDialog.class);

    protected ImageView illustrationView;
    protected CustomTextView titleView;
    protected CustomTextView subtitleView;
    protected CustomTextView messageView;
    protected CustomTextView positiveButton;
    protected CustomTextView negativeButton;
    private ImageView blurredScreen;
    protected Activity activity;
    /**
     * Decides which illustration appears and which button actions count as positive or negative.
     * It must be non-null whenever the announcement has buttons, because the action lookups
     * dereference it.
     */
    protected AnnouncementType type;
    protected AnnouncementDialogListener listener;
    private Announcement announcement;


    public DefaultAnnouncementDialog(@NonNull Activity activity, AnnouncementType type, Announcement announcement, AnnouncementDialogListener listener) {
        super(activity, R.style.MapBlurredAnnouncementDialogTheme);
        this.activity = activity;
        this.listener = listener;
        this.announcement = announcement;
        this.type = type;
    }

    public AnnouncementButtonAction getNegativeAction2() {
        return type.getNegativeAction();
    }

    public AnnouncementButtonAction getPositiveAction2(){
        return type.getPositiveAction();
    }

    /**
     * Runs from onCreate after the view lookups. With a null announcement, text and buttons keep
     * their layout defaults and only the illustration is set.
     */
    protected void bindAnnouncement() {

        if (announcement != null) {
            if (!TextUtils.isEmpty(announcement.getTitle())) {
                titleView.setText(announcement.getTitle());
                titleView.setVisibility(View.VISIBLE);
            } else
                titleView.setVisibility(View.GONE);

            // Only the subtitle view is null-checked, so it is the one view a subclass layout may
            // leave out.
            if (subtitleView != null)
                TextFormatUtils.setTextOrHide(announcement.getSubtitle(), subtitleView);

            if (!TextUtils.isEmpty(announcement.getBody())) {
                setBody(messageView, announcement);
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }

            // A null or empty button list leaves both buttons and the divider as the layout
            // defines them.
            if (announcement.getButtons() != null && !announcement.getButtons().isEmpty()) {

                boolean positivePresent = false;
                boolean negativePresent = false;


                for (AnnouncementButton button : announcement.getButtons()) {
                    AnnouncementButtonAction action = button.getAction();
                    // The positive action is checked first, so a button whose action matches both
                    // takes the positive slot. With several buttons for the same action, the last
                    // label wins. Buttons with other actions are ignored.
                    if (action != null && action.equals(getPositiveAction2())) {
                        positivePresent = true;
                        positiveButton.setText(button.getLabel());
                    } else if (action != null && action.equals(getNegativeAction2())) {
                        negativePresent = true;
                        negativeButton.setText(button.getLabel());
                    }
                }

                negativeButton.setVisibility(negativePresent ? View.VISIBLE : View.GONE);
                positiveButton.setVisibility(positivePresent ? View.VISIBLE : View.GONE);
                // The divider appears only between two visible buttons.
                findViewById(R.id.divider).setVisibility(negativePresent && positivePresent? View.VISIBLE : View.GONE);

                // A lone negative button takes the primary background, white text and medium
                // typeface. Otherwise it uses the white background, primary color and light
                // typeface. It is restyled both ways, so a rebind never keeps the wrong look.
                if(!positivePresent && negativePresent){
                    negativeButton.setBackgroundResource(R.drawable.selectable_primary_bg);
                    negativeButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    negativeButton.setTypeface(FontUtils.getTypeface(activity, activity.getResources().getString(R.string.typeface_medium)));
                } else {
                    negativeButton.setBackgroundResource(R.drawable.selectable_white_bg);
                    negativeButton.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                    negativeButton.setTypeface(FontUtils.getTypeface(activity, activity.getResources().getString(R.string.typeface_light)));
                }
            }
        }

        // An illustration id of -1 in the type means no image. A null type also hides it.
        if (type != null && type.getIllustrationId() != -1) {
            illustrationView.setImageResource(type.getIllustrationId());
            illustrationView.setVisibility(View.VISIBLE);
        } else {
            illustrationView.setVisibility(View.GONE);
        }

        // Setting a view's existing layout params again requests a new layout of the
        // illustration's parent and the card. This requires the illustration's parent to be a
        // ViewGroup inside a CardView, or the cast throws.
        ViewGroup parent1 = ((ViewGroup) illustrationView.getParent());
        parent1.setLayoutParams(parent1.getLayoutParams());

        CardView parent = ((CardView) parent1.getParent());
        parent.setLayoutParams(parent.getLayoutParams());

        //the code here is to reformat the card_view and the things inside
        titleView.requestLayout();
        messageView.requestLayout();
        illustrationView.requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // Every touch in the dialog is first recorded as user activity for kiosk mode, then
        // dispatched normally.
        KioskModeManager.getInstance().recordUserActivity();
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hook for subclasses to format the body. By default the body is set as plain text. It is
     * called only when the body is non-empty.
     */
    protected void setBody(TextView messageView, Announcement announcement) {
        messageView.setText(announcement.getBody());
    }

    @Override
    public void onClick(View v) {

        // The listener is optional, but a click on either button always dismisses the dialog.
        switch (v.getId()) {
            case R.id.btnPositive:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
            case R.id.btnNegative:
                if (listener != null) {
                    listener.onDismiss();
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither an outside touch nor back closes the dialog, so it ends only through the two
        // buttons and the listener always hears about it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The subclass layout must contain every id looked up below except the subtitle, plus the
        // divider used by bindAnnouncement.
        setContentView(getLayoutId());

        illustrationView = findViewById(R.id.ivIllustration);
        titleView = findViewById(R.id.tvTitle);
        subtitleView = findViewById(R.id.tvSubTitle);
        messageView = findViewById(R.id.tvMessage);
        positiveButton = findViewById(R.id.btnPositive);
        negativeButton = findViewById(R.id.btnNegative);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        AccessibilityUtils.changeTalkBackViewClassNameToButton( positiveButton);
        AccessibilityUtils.changeTalkBackViewClassNameToButton( negativeButton);

        blurredScreen = findViewById(R.id.ivBlurredScreen);

        bindAnnouncement();
    }

    @Override
    public void show() {

        // When the announcement has no content, show() does nothing and the dialog never appears,
        // so onCreate and the binding don't run.
        if (AnnouncementHandler.hasContent(announcement))
            super.show();
    }

    public abstract int getLayoutId();

    @SuppressWarnings("WeakerAccess")
    public interface AnnouncementDialogListener {
        void onConfirm();

        void onDismiss();
    }

    /**
     * Each type carries an illustration resource (-1 for none), the action that maps to the
     * positive button, and the one that maps to the negative button. Matching depends only on
     * these actions, so types that share a pair behave the same apart from the illustration.
     */
    public enum AnnouncementType {

        PASSENGERS_ESTIMATE(2131231539, AnnouncementButtonAction.ESTIMATE_YES,
                AnnouncementButtonAction.ESTIMATE_DISMISS),
        PASSENGERS_UPDATE_IMPOSSIBLE(R.drawable.ic_illustration_passengers_fail, AnnouncementButtonAction.UPDATE_IMPOSSIBLE_REBOOK,
                AnnouncementButtonAction.UPDATE_IMPOSSIBLE_DISMISS),
        PASSENGERS_UPDATE_POSSIBLE(-1, AnnouncementButtonAction.UPDATE_POSSIBLE, AnnouncementButtonAction.DISMISS),
        SKIP_BILLING_PROPOSAL(R.drawable.ic_illustration_skip_billing_proposal, AnnouncementButtonAction.OPEN_BILLING,
                AnnouncementButtonAction.DISMISS),
        SKIP_BILLING_PURCHASE(R.drawable.ic_illustration_skip_billing_purchase, AnnouncementButtonAction.OPEN_BILLING,
                AnnouncementButtonAction.DISMISS),
        QR_CODE_PERMISSION(2131231772, AnnouncementButtonAction.OPEN_CAMERA_PERMISSION,
                AnnouncementButtonAction.DISMISS),
        BOARD_RIDE(-1, AnnouncementButtonAction.BOARD_RIDE, AnnouncementButtonAction.DISMISS),
        SSO_LOGIN(R.drawable.ic_illustration_skip_billing_proposal, AnnouncementButtonAction.OPEN_SSO_LOGIN,
                AnnouncementButtonAction.DISMISS),
        RIDE_CREDIT(R.drawable.ic_illustration_skip_billing_proposal, AnnouncementButtonAction.OPEN_PURCHASE_CREDIT,
                AnnouncementButtonAction.OPEN_BILLING),
        VIA_PASS(R.drawable.ic_illustration_skip_billing_proposal, AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM,
                AnnouncementButtonAction.OPEN_BILLING),
        RIDER_MISSING_CPF(R.drawable.ic_illustration_skip_billing_proposal, AnnouncementButtonAction.OPEN_WEBVIEW,
                AnnouncementButtonAction.DISMISS),
        TOURIST_MISSING_CPF(R.drawable.ic_illustration_skip_billing_proposal, AnnouncementButtonAction.OPEN_WEBVIEW,
                AnnouncementButtonAction.DISMISS),
        TERMS_AND_CONDITIONS(-1, AnnouncementButtonAction.ESTIMATE_YES,
                AnnouncementButtonAction.ESTIMATE_DISMISS),
        DELETE_ACCOUNT(-1, AnnouncementButtonAction.TRIGGER_DELETE_ACCOUNT,
                AnnouncementButtonAction.DISMISS),
        /**
         * A null negative action means no announcement button can ever fill the negative slot, so
         * it stays hidden whenever buttons are present.
         */
        DISMISS(-1, AnnouncementButtonAction.DISMISS, null);

        private int illustrationId;
        private AnnouncementButtonAction positiveAction;
        private AnnouncementButtonAction negativeAction;

        AnnouncementType(int illustrationId, AnnouncementButtonAction positiveAction, AnnouncementButtonAction negativeAction) {
            this.illustrationId = illustrationId;
            this.positiveAction = positiveAction;
            this.negativeAction = negativeAction;
        }

        public int getIllustrationId() {
            return illustrationId;
        }

        public AnnouncementButtonAction getNegativeAction() {
            return negativeAction;
        }

        public AnnouncementButtonAction getPositiveAction() {
            return positiveAction;
        }
    }
}
