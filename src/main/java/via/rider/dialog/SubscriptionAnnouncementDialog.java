/*
 * Shows an announcement offering a subscription, with a dismiss button and a subscribe button,
 * that the user cannot cancel. onCreate fills the title, body and button labels only when
 * AnnouncementHandler reports content, and matches each announcement button to a view by its
 * action. A click first tries to dismiss the dialog and then reports the matching action to the
 * listener.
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

public class SubscriptionAnnouncementDialog extends ActivityDialog implements View.OnClickListener
{

    private static final ViaLogger logger = ViaLogger.getLogger(SubscriptionAnnouncementDialog.class);
    private Announcement announcement;
    /**
     * Receives DISMISS or OPEN_SUBSCRIPTION_FORM after the dismiss attempt.
     */
    private AnnouncementActionListener listener;

    private CustomTextView titleView;
    private CustomTextView messageView;

    private CustomButton dismissButton;
    private CustomButton subscribeButton;

    public SubscriptionAnnouncementDialog(@NonNull Activity activity, @Nullable Announcement announcement, @NonNull AnnouncementActionListener listener)
    {
        super(activity, R.style.CustomDialogTheme);
        this.listener = listener;
        this.announcement = announcement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscription_announcement);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);

        dismissButton = findViewById(R.id.btnFirstAction);
        subscribeButton = findViewById(R.id.btnSecondAction);

        dismissButton.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);

        // Without content, the views keep their layout text and visibility, and isContentValid
        // returns false.
        if (AnnouncementHandler.hasContent(announcement))
        {
            bindText(titleView, announcement.getTitle());
            bindText(messageView, announcement.getBody());

            if (announcement.getButtons() != null)
            {
                // Buttons with other actions are ignored. If two buttons share an action, the
                // later label wins.
                for (AnnouncementButton button : announcement.getButtons())
                {
                    if (AnnouncementButtonAction.DISMISS.equals(button.getAction()))
                    {
                        bindButton(dismissButton, button.getLabel());
                    }

                    else if (AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM.equals(button.getAction()))
                    {
                        bindButton(subscribeButton, button.getLabel());
                    }
                }
            }
        }
    }

    /**
     * An empty or null label hides the button instead of showing blank text.
     */
    private void bindButton(@NonNull CustomButton button, @Nullable String label)
    {
        if (!TextUtils.isEmpty(label))
        {
            button.setText(label);
            button.setVisibility(View.VISIBLE);
        }
        else
        {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as bindButton: empty or null text hides the view.
     */
    private void bindText(@NonNull CustomTextView view, @Nullable String text)
    {
        if (!TextUtils.isEmpty(text))
        {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isContentValid()
    {
        return AnnouncementHandler.hasContent(announcement);
    }

    public void dismissIfShowing()
    {
        // mActivity comes from ActivityDialog. Dismissal is skipped while it is finishing or when
        // the dialog is not showing.
        if (mActivity != null && !mActivity.isFinishing() && isShowing())
        {
            dismiss();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnFirstAction:
                logger.debug("AnnouncementButtonAction.DISMISS");
                // In both branches the dismiss attempt runs before the callback, so the listener
                // acts after the dialog is gone.
                dismissIfShowing();
                if (listener != null)
                {
                    listener.onAction(AnnouncementButtonAction.DISMISS);
                }
                break;
            case R.id.btnSecondAction:
                logger.debug("AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM");
                dismissIfShowing();
                if (listener != null)
                {
                    listener.onAction(AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM);
                }
                break;
        }
    }
}
