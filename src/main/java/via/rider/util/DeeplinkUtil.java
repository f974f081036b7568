package via.rider.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import via.rider.AppComponent;
import via.rider.account.data_manager.AccountManager;
import via.rider.activities.EditCreditCardActivity;
import via.rider.activities.FavoritesActivity;
import via.rider.activities.ProfileActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.activities.tickets.FlutterRemoteTicketsActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.features.history.list.presentation.HistoryActivity;
import via.rider.features.share.ShareIntentBuilder;
import via.rider.features.share.SpreadTheLoveActivity;
import via.rider.features.user_engagement.in_app_messages.ui.InboxBrazeActivity;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.repository.ShareConfigurationRepository;

/**
 * Maps deeplink page names to intents and attaches the query values each page reads.
 */
public class DeeplinkUtil {
    private final static ViaLogger logger = ViaLogger.getLogger(DeeplinkUtil.class);

    /**
     * Gets deeplink query param value
     * @param deeplink  the deeplink URI (fullpath+query)
     * @param name name of the specific query param key
     * @return the value associated to query param key
     */
    public static String getQueryParam(@NonNull Uri deeplink, @NonNull String name) {
        // A null uri or an empty name yields "" rather than null. A key missing from the query
        // still yields null from getQueryParameter.
        return deeplink != null && !TextUtils.isEmpty(name) ?
                deeplink.getQueryParameter(name) : "";
    }

    /**
     * Names of the deeplink pages
     */
    @StringDef({
            // StringDef is checked only by lint at compile time. A page string taken from a link
            // at runtime can still be anything, and createPageIntent maps unknown values to null.
            DeeplinkPage.HELP_CENTER,
            DeeplinkPage.HISTORY,
            DeeplinkPage.FAVORITES,
            DeeplinkPage.PURCHASE,
            DeeplinkPage.BILLING,
            DeeplinkPage.PROMO_CODE,
            DeeplinkPage.PROFILE,
            DeeplinkPage.FREE_RIDES,
            DeeplinkPage.SHARE,
            DeeplinkPage.VIAPASS,
            DeeplinkPage.NEXT_JOURNEYS,
            DeeplinkPage.NOTIFICATIONS_CENTER,
            DeeplinkPage.RIDE_CREDIT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeeplinkPage {
        // These values are matched against incoming page names and also stored as the "page"
        // extra, so renaming one changes both.
        String HISTORY = "history_page";
        String HELP_CENTER = "help_center";
        String FAVORITES = "favorites_page";
        String PURCHASE = "purchase";
        String BILLING = "billing_page";
        String PROMO_CODE = "promo_code_page";
        String PROFILE = "profile_page";
        String FREE_RIDES = "free_rides_page";
        String SHARE = "share_page";
        String VIAPASS = "viapass_page";
        String NEXT_JOURNEYS = "next_journeys_page";
        String NOTIFICATIONS_CENTER = "notifications_center";
        String RIDE_CREDIT = "ride_credit_page";
    }

    /**
     * Enum of deeplink pages permissions
     */
    public enum DeeplinkPermission {
        DEFAULT("default"),
        NOTIFICATIONS("notifications");

        private final String permission;

        DeeplinkPermission(String permission) {
            this.permission = permission;
        }

        /**
         * The match ignores case. An unknown or null value returns null rather than DEFAULT.
         */
        public static DeeplinkPermission fromString(String permission) {
            for (DeeplinkPermission p : DeeplinkPermission.values()) {
                if (p.permission.equalsIgnoreCase(permission)) {
                    return p;
                }
            }
            return null;
        }

        public String getPermission() {
            return permission;
        }
    }

    /**
     * Create an intent to a specific deeplink page
     * @param context the context to start the deeplink activity from
     * @param page the requested deeplink page
     * @param hasBilling has billing flag
     * @return The intent to the deeplink page
     */
    private Intent createPageIntent(Context context, @DeeplinkPage String page, boolean hasBilling,
                                    boolean isNotificationsEnabled, boolean isNextJourneysEnabled) {
        // The repositories are looked up for every page, although only SHARE uses them.
        AppComponent component = AppComponent.getInstance();
        LocalRiderConfigurationRepository localRiderConfigurationRepository = component.getLocalRiderConfigurationRepository();
        ShareConfigurationRepository shareConfigurationRepository = component.getShareConfigurationRepository();

        // Null means the page is unknown or gated off. BILLING, VIAPASS and RIDE_CREDIT need
        // billing access; NEXT_JOURNEYS and NOTIFICATIONS_CENTER need their flags.
        switch (page) {
            case DeeplinkPage.PROMO_CODE:
                return new Intent(context, PromoCodesActivity.class);
            case DeeplinkPage.HISTORY:
                return new Intent(context, HistoryActivity.class);
            case DeeplinkPage.SHARE:
                return new ShareIntentBuilder(localRiderConfigurationRepository, shareConfigurationRepository)
                        .buildShareIntent(context);
            case DeeplinkPage.FREE_RIDES:
                return new Intent(context, SpreadTheLoveActivity.class);
            case DeeplinkPage.BILLING:
                if (this.hasBillingAccess(hasBilling)) {
                    return EditCreditCardActivity.createIntent(context);
                } else {
                    return null;
                }
            case DeeplinkPage.FAVORITES:
                return new Intent(context, FavoritesActivity.class);
            case DeeplinkPage.VIAPASS:
                if (this.hasBillingAccess(hasBilling)) {
                    return new Intent(context, ViaPassActivity.class);
                } else {
                    return null;
                }
            case DeeplinkPage.NEXT_JOURNEYS:
                if (isNextJourneysEnabled) {
                    return new Intent(context, MyNextJourneysActivity.class);
                } else {
                    return null;
                }
            case DeeplinkPage.NOTIFICATIONS_CENTER:
                if (isNotificationsEnabled) {
                    return new Intent(context, InboxBrazeActivity.class);
                } else {
                    return null;
                }
            case DeeplinkPage.HELP_CENTER:
                return new Intent(context, SupportCenterActivity.class);
            case DeeplinkPage.PROFILE:
                return new Intent(context, ProfileActivity.class);
            case DeeplinkPage.PURCHASE:
                // The tickets screen requires its source extra, which createIntent defaults to NotAvailable.
                return new Intent(context, FlutterRemoteTicketsActivity.class)
                        .putExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_ACTIVITY_SOURCE", AccessFromScreenEnum.NotAvailable);
            case DeeplinkPage.RIDE_CREDIT:
                if (this.hasBillingAccess(hasBilling)) {
                    return RideCreditActivity.createIntent(context);
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    /**
     * Has the user billing access or not
     * @param hasBilling HasBilling flag from the deeplink
     * @return the flag, or whether the account's billing type is not NONE when the flag is false
     */
    public static boolean hasBillingAccess(boolean hasBilling) {
        // The account lookup runs on every call, even when the flag is already true.
        BillingType billingType = AccountManager.get().getData().getAccountResponse().getRiderAccount().getAccountBalance().getBillingType();

        logger.info("Deeplink: with billing before correction: " + hasBilling);
        if (!hasBilling) {
            // A true flag is never overridden. A false flag becomes true when the account's
            // billing type is anything other than NONE; if resolve yields nothing, false stands.
            hasBilling = ObjectUtils.resolve(() -> !BillingType.NONE.equals(billingType)).orElse(hasBilling);
        }
        logger.info("Deeplink: with billing after correction: " + hasBilling);
        return hasBilling;
    }

    /**
     * Does the URI match the pattern or not
     * @param deeplinkUri uri
     * @param pattern compared expression
     * @return true - the path contains the pattern or the authority equals it
     */
    public static boolean matchesPathOrAuthority(Uri deeplinkUri, String pattern) {
        // The path check is a case-sensitive substring match, while the authority must equal the
        // pattern ignoring case. For example, "history" matches the path "/x/history_page" and the
        // authority "HISTORY".
        return (deeplinkUri != null && !TextUtils.isEmpty(deeplinkUri.getPath()) && deeplinkUri.getPath().contains(pattern))
                || (deeplinkUri != null && !TextUtils.isEmpty(deeplinkUri.getAuthority()) && deeplinkUri.getAuthority().equalsIgnoreCase(pattern));
    }

    /**
     * Creates a deeplink intent for the specified page with optional query params.
     *
     * @param context                   The application context
     * @param page                      The deeplink page to navigate to
     * @param queryPromoCode            A promo code for the PromoCodesActivity
     * @param queryPurchaseSubscription Subscription id for the ViaPass page
     * @param campaign                  Campaign code for the ViaPass page
     * @param hasBilling                Has billing flag
     * @param isNotificationsEnabled    Is push notifications enabled
     * @return The deeplink intent, or null if the page is unknown or not available
     */
    public Intent createDeeplinkIntent(
            @NonNull Context context,
            @NonNull @DeeplinkPage String page,
            @Nullable String queryPromoCode,
            @Nullable String queryPurchaseSubscription,
            String campaign,
            boolean hasBilling,
            boolean isNotificationsEnabled,
            boolean isNextJourneysEnabled) {
        Intent intent = this.createPageIntent(context, page, hasBilling, isNotificationsEnabled, isNextJourneysEnabled);
        // Gated or unknown pages return null before any extras are added.
        if (intent == null) {
            return null;
        }

        // A promo code is attached only when it is non-empty. VIAPASS always gets the deeplink
        // flag, and gets the subscription id and campaign only when each is non-empty.
        if (page.equals(DeeplinkPage.PROMO_CODE) && !TextUtils.isEmpty(queryPromoCode)) {
            intent.putExtra("promo_code", queryPromoCode);
        } else if (page.equals(DeeplinkPage.VIAPASS)) {
            intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_IS_FROM_DEEPLINK", true);

            if (!TextUtils.isEmpty(queryPurchaseSubscription)) {
                intent.putExtra("purchase_subscription_id", queryPurchaseSubscription);
            }

            if (!TextUtils.isEmpty(campaign)) {
                intent.putExtra("~campaign", campaign);
            }
        }

        // Every returned intent carries the requested page name, including SHARE intents built
        // elsewhere.
        intent.putExtra("page", page);
        return intent;
    }
}
