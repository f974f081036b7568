package via.rider.util.social;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import hinwech.neumunster.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.RiderActivity;
import via.rider.frontend.entity.sharing.SocialLinkEntity;
import via.rider.util.PackageUtils;

/**
 * Model of a social link - contains all the data needed to display and open the link
 */
public abstract class SocialLink {

    /**
     * The server-provided link data. An empty getPageId() forces the web URL; otherwise the page
     * id builds an app link.
     */
    final SocialLinkEntity sharing;

    SocialLink(SocialLinkEntity sharing) {
        this.sharing = sharing;
    }

    /**
     * Get the {@link View#getId()} of the button corresponding to this link type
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
     * Get the accessibility description of the button.
     * <p>
     * This is for people who aren't able to see
     * the button or the icon.
     */
    public abstract String getContentDescription();

    /**
     * Open the social link in the proper client
     */
    public abstract void openLink(RiderActivity activity);

    public static class FacebookLink extends SocialLink {

        public FacebookLink(SocialLinkEntity data) {
            super(data);
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowFacebook;
        }

        @DrawableRes
        @Override
        public int getIconRes() {
            return R.drawable.ic_support_follow_facebook;
        }

        @Override
        public String getLabel() {
            return "Facebook";
        }

        @Override
        public String getContentDescription() {
            // The description comes from the application's localized resources, not from the
            // activity that shows the button.
            return ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.talkback_follow_us_on_facebook);
        }

        @Override
        public void openLink(RiderActivity activity) {

            // No page id. Just open the url
            if (TextUtils.isEmpty(sharing.getPageId())) {
                // Fallback on Facebook Web
                Uri uri = Uri.parse(sharing.getUrl());
                // startActivity is not wrapped here. An ActivityNotFoundException reaches the
                // caller of openLink.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            }

            if (PackageUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                // Open the Facebook app through Facebook's custom scheme
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + sharing.getPageId()));
                // setPackage pins the intent to that app, so no other handler is offered.
                facebookIntent.setPackage("com.facebook.katana");
                activity.startActivity(facebookIntent);
            } else {
                // Fallback on Facebook Web
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharing.getUrl())));
            }
        }
    }

    public static class TwitterLink extends SocialLink {

        public TwitterLink(SocialLinkEntity data) {
            super(data);
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowTwitter;
        }

        @DrawableRes
        @Override
        public int getIconRes() {
            return R.drawable.ic_support_follow_twitter;
        }

        @Override
        public String getLabel() {
            return "Twitter";
        }

        @Override
        public String getContentDescription() {
            return ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.talkback_follow_us_on_twitter);
        }

        @Override
        public void openLink(RiderActivity activity) {
            // No page id. Just open the url
            if (TextUtils.isEmpty(sharing.getPageId())) {
                // Fallback on Twitter Web
                Uri uri = Uri.parse(sharing.getUrl());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            }

            if (PackageUtils.isPackageInstalled(activity, "com.twitter.android")) {
                // Open the Twitter app through Twitter's custom scheme
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + sharing.getPageId()));
                twitterIntent.setPackage("com.twitter.android");
                activity.startActivity(twitterIntent);
            } else {
                // Fallback on Twitter Web
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharing.getUrl())));
            }
        }
    }

    /**
     * Same flow as FacebookLink, but the app link is a plain http URL with the /_u/ path.
     */
    public static class InstagramLink extends SocialLink {

        public InstagramLink(SocialLinkEntity data) {
            super(data);
        }

        @Override
        public int getViewId() {
            return R.id.ivFollowInstagram;
        }

        @DrawableRes
        @Override
        public int getIconRes() {
            return R.drawable.ic_support_follow_instagram;
        }

        @Override
        public String getLabel() {
            return "Instagram";
        }

        @Override
        public String getContentDescription() {
            return ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.talkback_follow_us_on_instagram);
        }

        @Override
        public void openLink(RiderActivity activity) {

            // No page id. Just open the url
            if (TextUtils.isEmpty(sharing.getPageId())) {
                // Fallback on Instagram Web
                Uri uri = Uri.parse(sharing.getUrl());
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return;
            }

            if (PackageUtils.isPackageInstalled(activity, "com.instagram.android")) {
                // Open the profile page in the Instagram app
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/" + sharing.getPageId()));
                // The link is an http URL, so without setPackage a browser could take it instead
                // of the app.
                instagramIntent.setPackage("com.instagram.android");
                activity.startActivity(instagramIntent);
            } else {
                // Fallback on Instagram Web
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharing.getUrl())));
            }
        }
    }
}
