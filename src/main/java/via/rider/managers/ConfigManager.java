/*
 * Loads the platform configuration from the bundled config.json raw resource into one static
 * PlatformConfigurations. Nested static classes expose feature flags, icons and location defaults
 * read from it. Loading happens lazily on the first getPlatformConfigurations call. While the
 * result stays null, from an empty file or a parse failure, each later call tries again. Every
 * accessor handles a missing configuration by returning a fixed default, which is true for some
 * flags and false for others, so check that default before changing one.
 */
package via.rider.managers;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import hinwech.neumunster.R;

import java.io.IOException;

import via.rider.ViaRiderApplication;
import via.rider.account.data_manager.AccountManager;
import via.rider.configurations.ClusteringZoom;
import via.rider.configurations.Country;
import via.rider.configurations.Frameworks;
import via.rider.configurations.PlatformConfigurations;
import via.rider.configurations.TemplatesConfigs;
import via.rider.frontend.entity.google.Location;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.util.RawResourceReader;

public class ConfigManager {
    private static final ViaLogger logger = ViaLogger.getLogger(ConfigManager.class);

    /**
     * Null until a load succeeds. It is assigned only in loadConfigurations and is read by every
     * accessor in the nested classes.
     */
    private static PlatformConfigurations configurations;

    public static String getAppName2() {
        return ObjectUtils.resolveOrNull(() -> getPlatformConfigurations().getAppName());
    }

    public static String getCrossPlatformAppId2() {
        return ObjectUtils.resolveOrNull(() -> getPlatformConfigurations().getCrossPlatformAppId());
    }

    public static PlatformConfigurations getPlatformConfigurations() {
        // Retried on each call while still null, so a missing or unparsable config.json costs a
        // read and parse attempt every time a flag is queried.
        if (configurations == null) {
            loadConfigurations();
        }
        return configurations;
    }

    public static TemplatesConfigs getTemplates2() {
        return getPlatformConfigurations().getTemplates();
    }

    private static void loadConfigurations() {

        String configsJson = RawResourceReader.read(ViaRiderApplication.getInstance2(), "config.json");
        if (!TextUtils.isEmpty(configsJson)) {
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                // Unknown JSON keys are ignored, so config.json may carry fields
                // PlatformConfigurations does not declare without failing the whole parse.
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

                configurations = objectMapper.readValue(configsJson, PlatformConfigurations.class);
                logger.debug("CHECK_CONFIGS, platforms = " + configurations);
            } catch (IOException e) {
                // On a parse error the field keeps its previous value, which is null on first
                // load, and callers get the defaults.
                logger.warning("Exception when parsing config file", e);
            }
        }
    }

    public static class AboutFlags {
        public static boolean shouldShowReferFriendsInToolbar(LocalRiderConfigurationRepository localRiderConfigurationRepository) {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            // Requires both the refer-friends switch from the local rider configuration repository
            // and the about section's toolbar setting. A missing platform configuration yields
            // false.
            return platformConfigurations != null && ReferFriendsFlags.isReferFriendsEnabled(localRiderConfigurationRepository) && platformConfigurations.getFeatures().getAbout().showReferFriendsInToolbar();
        }
    }

    /**
     * Each ride-credit flag is false when no configuration is loaded. The refer-friends variant
     * also needs the repository switch, as in AboutFlags.
     */
    public static class RideCreditFlags {
        public static boolean isSwitchToViaPassEnabled2() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getRideCredit().isSwitchToViaPassEnabled();
        }

        public static boolean shouldShowEmptyRideCreditPlaceholder() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getRideCredit().showEmptyRideCreditOptionsPlaceholder();
        }

        public static boolean shouldShowReferFriendsInRideCredit(LocalRiderConfigurationRepository localRiderConfigurationRepository) {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && ReferFriendsFlags.isReferFriendsEnabled(localRiderConfigurationRepository) && platformConfigurations.getFeatures().getRideCredit().showReferFriendsInToolbar();
        }

        public static boolean shouldShowRideCreditComingSoon() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getRideCredit().showRideCreditComingSoonText();
        }
    }

    public static class ViaPassFlags {
        public static boolean isSwitchToRideCreditEnabled2() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getViaPass().isSwitchToRideCreditEnabled();
        }

        public static boolean shouldShowAutorenew() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            // Unlike the switch flag, autorenew defaults to shown: a null configuration returns
            // true.
            return platformConfigurations == null || platformConfigurations.getFeatures().getViaPass().showAutorenew();
        }
    }

    public static class PickupDropoffIcons {

        public static boolean shouldShowPremiseBeforeAddress2() {
            // Passes Boolean.FALSE as the fallback to ObjectUtils.resolveOrElse, so the result is
            // false unless the lookup yields a value.
            return ObjectUtils.resolveOrElse(() -> ConfigManager.getPlatformConfigurations().getFeatures().getAddressConfiguration().shouldShowPremiseBeforeAddress(), Boolean.FALSE);
        }

        public static int getPickupDropoffIconResId() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            String iconName = null;
            if (platformConfigurations != null) {
                iconName = platformConfigurations.getFeatures().getSetPickupDropoff().getIconNameOOZ();
            }

            Resources resources = ViaRiderApplication.getInstance2().getResources();
            // A configured name is resolved at run time as a drawable in the app package. A name
            // with no matching drawable makes getIdentifier return 0 rather than falling back to
            // the bundled pin. Only a null or empty name uses ic_ooz_pin_head.
            if (!TextUtils.isEmpty(iconName)) {
                return resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance2().getPackageName());
            }
            return R.drawable.ic_ooz_pin_head;
        }

        @DrawableRes
        public static int getReassigningIconResId() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            String iconName = null;
            if (platformConfigurations != null) {
                iconName = platformConfigurations.getFeatures().getSetPickupDropoff().getIconNameReassigning();
            }

            Resources resources = ViaRiderApplication.getInstance2().getResources();
            // Same run-time resolution as the out-of-zone icon, with ic_ertic_marker as the
            // bundled fallback for a null or empty name.
            if (!TextUtils.isEmpty(iconName)) {
                return resources.getIdentifier(iconName, "drawable", ViaRiderApplication.getInstance2().getPackageName());
            } else {
                return R.drawable.ic_ertic_marker;
            }

        }
    }

    public static class ReferFriendsFlags {
        public static boolean isReferFriendsEnabled(LocalRiderConfigurationRepository localRiderConfigurationRepository) {
            // Read from the locally stored rider configuration, not from config.json. The
            // per-section toolbar settings from the file are checked alongside it.
            return localRiderConfigurationRepository.isReferFriendsEnabled();
        }
    }

    public static class ReferFriendsIcons {
        public static int getReferFriendsToolbarIconResId() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            String referFriendsToolbarIconName = null;
            if (platformConfigurations != null) {
                referFriendsToolbarIconName = platformConfigurations.getFeatures().getReferFriends().getToolbarIconName();
            }
            Resources resources = ViaRiderApplication.getInstance2().getResources();
            // Same run-time drawable lookup; a null or empty name falls back to the gift toolbar
            // icon.
            if (!TextUtils.isEmpty(referFriendsToolbarIconName)) {
                return resources.getIdentifier(referFriendsToolbarIconName, "drawable", ViaRiderApplication.getInstance2().getPackageName());
            }
            return R.drawable.ic_refer_toolbar_gift;
        }
    }

    public static class KioskModeFlags {
        public static boolean isKioskModeEnabled() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            // The kiosk section itself is also checked for null, so a configuration without it
            // yields false rather than throwing.
            return platformConfigurations != null
                    && platformConfigurations.getFeatures().getKioskMode() != null
                    && platformConfigurations.getFeatures().getKioskMode().isEnabled();
        }
    }

    public static class BillingFlags {
        public static boolean hasBillingAccount() {
            // Uses the account data held by AccountManager rather than config.json. The result is
            // false when there is no account response or rider account, and true only when the
            // billing type differs from NONE.
            GetAccountResponse accountResponse = AccountManager.get().getData().getAccountResponse();
            return accountResponse != null && accountResponse.getRiderAccount() != null && !BillingType.NONE.equals(accountResponse.getRiderAccount().getAccountBalance().getBillingType());
        }
    }

    public static class ProfileFlags {
        public static boolean shouldShowProfileFooterImage() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getProfile().showFooterImage();
        }
    }

    public static class SignUpFlags {
        public static boolean isMarketingOptInDefault() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            // A missing configuration and an unset value both give true; only an explicit false
            // turns the default opt-in off. For example, a value of null returns true at the
            // second test, while Boolean.FALSE reaches the last test and is unboxed to false.
            return platformConfigurations == null
                    //checked the feature is support yet returned value is null
                    || (platformConfigurations.getFeatures().getSignUp().defaultStateMarketingOptIn() == null)
                    // or the feature is support and the returned value is true
                    || platformConfigurations.getFeatures().getSignUp().defaultStateMarketingOptIn();
        }

        public static boolean isAdminSignup2() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getSignUp().isAdminSignup();
        }

        public static boolean isMarketingOptOut2() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            // Same three-way rule as the opt-in default: no configuration or a null value means
            // true.
            return platformConfigurations == null
                    //checked the feature is support yet returned value is null
                    || (platformConfigurations.getFeatures().getSignUp().isMarketingOptOut() == null)
                    // or the feature is support and the returned value is true
                    || (platformConfigurations.getFeatures().getSignUp().isMarketingOptOut());
        }

        public static boolean shouldShowMarketingOptIn2() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getSignUp().shouldShowMarketingOptIn();
        }
    }

    public static class FrameworkFlags {
        public static boolean isAppsFlyerEnabled() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            // With no configuration, AppsFlyer and Lokalise count as enabled while Radar counts as
            // disabled. Otherwise each depends on the framework appearing in the configured list.
            return platformConfigurations == null || platformConfigurations.getFeatures().getFrameworks().contains(Frameworks.APPSFLYER);
        }

        public static boolean isLokaliseEnabled() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations == null || platformConfigurations.getFeatures().getFrameworks().contains(Frameworks.LOKALISE);
        }

        public static boolean isRadarEnabled() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getFrameworks().contains(Frameworks.RADAR);
        }
    }

    public static class LocationConfigs {
        public static Location getDefaultLocation() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            if (platformConfigurations != null) {
                return platformConfigurations.getFeatures().getLocationManager().getDefaultLocation();
            }
            // Fixed fallback coordinates, used only when no configuration is loaded.
            return new Location(40.762991, -73.965038);
        }

        public static Country getDefaultCountry() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            // The hard-coded country is replaced by the configured one when available. Either way
            // its flag resource id is then looked up by icon name, so the fallback resolves
            // us_flag.
            Country country = new Country("United States", "US", "+1", "us_flag");
            if (platformConfigurations != null) {
                country = platformConfigurations.getFeatures().getLocationManager().getCountry();
            }
            // getIdentifier returns 0 when no mipmap has that name, so a misnamed icon leaves the
            // country with flag resource id 0.
            country.setFlagResId(ViaRiderApplication.getInstance2().getResources().getIdentifier(country.getIconName(), "mipmap", ViaRiderApplication.getInstance2().getPackageName()));
            return country;
        }

        public static float getPolygonBorderWidth() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            if (platformConfigurations != null) {
                return platformConfigurations.getFeatures().getLocationManager().getPolygonBorderWidth();
            }
            return 4;
        }

        public static int getMapZoomLimit() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            if (platformConfigurations != null) {
                // The zoom limit is a nullable Integer; both a missing configuration and an unset
                // value return 19.
                Integer zoomLimit = platformConfigurations.getFeatures().getLocationManager().getMapZoomLimit();
                if (zoomLimit != null) {
                    return zoomLimit;
                }
            }
            return 19;
        }

        public static boolean isPolygonBlockerBoundsZoom() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();
            return platformConfigurations != null && platformConfigurations.getFeatures().getLocationManager().isPolygonBlockerBoundsZoom();
        }

        public static ClusteringZoom getCustomClusteringZoom() {
            PlatformConfigurations platformConfigurations = getPlatformConfigurations();

            if (platformConfigurations != null) {
                // A configured clustering zoom wins. A missing configuration and a null value both
                // fall through to the fixed default built below.
                ClusteringZoom clusterZoom = platformConfigurations.getFeatures().getLocationManager().getCustomClustringZooming();
                if (clusterZoom != null){
                    return clusterZoom;
                }
            }
            return defaultClusteringZoom();
        }

        private static ClusteringZoom defaultClusteringZoom(){
            return new ClusteringZoom(200, 0 , 0);
        }

    }
}
