/*
 * Models each referral share channel (Twitter, SMS, email, the system share sheet and WhatsApp) as
 * a subclass that supplies its button's view id, icon, accessibility title and label, and
 * implements share. Every share call first reports an InitiateReferral analytics event through
 * trackShare and then hands the message from the ReferralSharingOption to an external app. SMS and
 * email fill an empty message from getShareMessageOrDefault. Twitter uses its own fallback string.
 * The native and WhatsApp channels pass the option's message unchanged. Launch failures in SMS,
 * email and WhatsApp become alert dialogs.
 */
package via.rider.util.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import hinwech.neumunster.R;

import java.util.HashMap;

import via.analytics.events.EventType;
import via.rider.account.data_manager.AccountManager;
import via.rider.activities.RiderActivity;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.frontend.entity.sharing.ReferralSharingOption;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.util.DialogUtils;
import via.rider.util.ExternalAppLauncher;
import via.rider.util.PackageUtils;

/**
 * Model of a share channel - This model is the same for native and 3rd party sharings.
 */
public abstract class ShareChannel {

    /**
     * Sharing option that every subclass reads its message, email body and subject from.
     */
    final ReferralSharingOption sharing;

    public ShareChannel(ReferralSharingOption sharing) {
        this.sharing = sharing;
    }

    /**
     * Get the {@link View#getId()} of the button corresponding to this share type
     */
    public abstract int getViewId();

    /**
     * Get the icon to be displayed on this button
     */
    @DrawableRes
    public abstract int getIconRes();

    /**
     * Get the label to be displayed on the button
     */
    public abstract String getLabel();

    /**
     * Get the accessibility title of the button.
     * <p>
     * This is for people who aren't able to see
     * the button or the icon.
     */
    @StringRes
    public abstract int getTitleRes();

    /**
     * Prepares the share and fires off the share flow
     */
    public abstract void share(RiderActivity activity, boolean duringRide);

    /**
     * A generic report sharing to send an analytic event
     */
    final void trackShare(RiderActivity activity, String channel, boolean duringRide) {
        // The channel key comes from the subclass, such as "sms", and during_ride is Y or N.
        // Tracking runs before the launch, so the event is recorded even if no app can handle the
        // share.
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put("channel", channel);
        eventProperties.put("during_ride", duringRide ? "Y" : "N");
        AnalyticsEntryPoint.get().analyticsTracker().track(new LegacyAnalyticsEvent("InitiateReferral", EventType.Social, eventProperties));
    }

    /**
     * Returns shareMessage unless it is null or empty. In that case the fallback body resource is
     * passed through String.format with the rider's referral code, which stays an empty string
     * when there is no account or rider account.
     */
    final String getShareMessageOrDefault(RiderActivity activity, String shareMessage) {
        if (TextUtils.isEmpty(shareMessage)) {
            String customerCode = "";
            // The account is read from AccountManager's current data each time a fallback is
            // needed.
            GetAccountResponse account = AccountManager.get().getData().getAccount();
            if (account != null && account.getRiderAccount() != null) {
                customerCode = account.getRiderAccount().getReferralCode();
            }
            return String.format(activity.getResources().getString(R.string.refer_friend_fallback_body), customerCode);
        }
        return shareMessage;
    }

    /**
     * Each subclass pairs a fixed view id, icon and accessibility string with its own share flow;
     * its label is a literal string, not a resource.
     */
    public static class TwitterShareChannel extends ShareChannel {

        public TwitterShareChannel(ReferralSharingOption data) {
            super(data);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareTwitter;
        }

        @DrawableRes
        @Override
        public int getIconRes() {
            return R.drawable.ic_share_twitter;
        }

        @Override
        public int getTitleRes() {
            return R.string.talkback_share_via_twitter;
        }

        @Override
        public String getLabel() {
            return "Twitter";
        }

        /**
         * Falls back to the Twitter-specific text rather than the referral fallback used by SMS
         * and email.
         */
        private String getDefaultShareMessage(Context context) {
            String shareMessage = sharing.getShareMessage();
            if (TextUtils.isEmpty(shareMessage)) {
                shareMessage = context.getResources().getString(R.string.twitter_share_text);
            }
            return shareMessage;
        }

        @Override
        public void share(RiderActivity activity, boolean duringRide) {
            trackShare(activity, "twitter", duringRide);

            // The builder shows the tweet composer with the text prefilled; no exception is caught
            // around it.
            new TweetComposer.Builder(activity)
                    .text(getDefaultShareMessage(activity))
                    .show();

        }
    }

    public static class SmsShareChannel extends ShareChannel {

        public SmsShareChannel(ReferralSharingOption data) {
            super(data);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareSMS;
        }

        @DrawableRes
        @Override
        public int getIconRes() {
            return R.drawable.ic_share_text;
        }

        @Override
        public int getTitleRes() {
            return R.string.talkback_share_via_sms;
        }

        @Override
        public String getLabel() {
            return "SMS";
        }

        @Override
        public void share(RiderActivity activity, boolean duringRide) {
            trackShare(activity, "sms", duringRide);
            try {
                // The smsto: URI names no recipient; the message travels in the sms_body extra.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                intent.putExtra("sms_body", getShareMessageOrDefault(activity, sharing.getShareMessage()));
                intent.putExtra("compose_mode", true);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DialogUtils.showAlert(activity, activity.getString(R.string.error_no_sendsms_activity));
            } catch (Exception e) {
                DialogUtils.showAlert(activity, activity.getString(R.string.general_sharing_exception));
            }
        }
    }

    public static class EmailShareChannel extends ShareChannel {

        public EmailShareChannel(ReferralSharingOption data) {
            super(data);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareEmail;
        }

        @DrawableRes
        @Override
        public int getIconRes() {
            return R.drawable.ic_share_email;
        }

        @Override
        public int getTitleRes() {
            return R.string.talkback_share_via_email;
        }

        @Override
        public String getLabel() {
            return "Email";
        }

        @Override
        public void share(RiderActivity activity, boolean duringRide) {
            trackShare(activity, "email", duringRide);
            // The body uses the referral fallback when it is empty, but the subject is replaced
            // only when it is null, so an empty subject is sent as is.
            String body = getShareMessageOrDefault(activity, sharing.getEmailBody());
            String subject = sharing.getEmailSubject();
            if (subject == null) {
                subject = activity.getResources().getString(R.string.refer_friend_fallback_subject);
            }
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                intent.setData(Uri.parse("mailto:"));
                // NEW_TASK starts the mail client in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DialogUtils.showAlert(activity, activity.getString(R.string.error_no_sendmail_activity));
            } catch (Exception e) {
                DialogUtils.showAlert(activity, activity.getString(R.string.general_sharing_exception));
            }
        }
    }

    public static class NativeShareChannel extends ShareChannel {

        public NativeShareChannel(ReferralSharingOption data) {
            super(data);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareGeneral;
        }

        @DrawableRes
        @Override
        public int getIconRes() {
            return R.drawable.ic_share_general;
        }

        @Override
        public int getTitleRes() {
            return R.string.talkback_share_via_system_options;
        }

        @Override
        public String getLabel() {
            return "Native";
        }

        @Override
        public void share(RiderActivity activity, boolean duringRide) {
            trackShare(activity, "general", duringRide);
            // Passes the option's message unchanged, without the fallback that the SMS and email
            // channels apply.
            ExternalAppLauncher.shareText(activity, sharing.getShareMessage());
        }
    }

    public static class WhatsAppChannel extends ShareChannel {

        public WhatsAppChannel(ReferralSharingOption data) {
            super(data);
        }

        @Override
        public int getViewId() {
            return R.id.ivShareWhatsapp;
        }

        @DrawableRes
        @Override
        public int getIconRes() {
            return R.drawable.ic_share_whatapp;
        }

        @Override
        public int getTitleRes() {
            return R.string.talkback_share_via_whatsapp;
        }

        @Override
        public String getLabel() {
            return "Whatsapp";
        }

        @Override
        public void share(RiderActivity activity, boolean duringRide) {
            trackShare(activity, "whatsapp", duringRide);
            // The install check comes first, so a missing app shows the WhatsApp alert without
            // trying a launch. The same alert appears if the installed package has no activity for
            // the send.
            if (PackageUtils.isPackageInstalled(activity, "com.whatsapp")) {
                try {
                    // The message is read without a null or empty check, so WhatsApp receives
                    // whatever the option carries.
                    String msg = sharing.getShareMessage();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // Setting the package restricts ACTION_SEND to WhatsApp instead of opening a
                    // chooser.
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_TEXT, msg);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DialogUtils.showAlert(activity, activity.getString(R.string.whatsapp_sharing_exception));
                } catch (Exception e) {
                    DialogUtils.showAlert(activity, activity.getString(R.string.general_sharing_exception));
                }
            } else {
                DialogUtils.showAlert(activity, activity.getString(R.string.whatsapp_sharing_exception));
            }
        }
    }
}
