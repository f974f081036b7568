/*
 * Mirrors the white-label JSON configuration as a tree of Serializable classes. Jackson fills them
 * field by field through @JsonProperty on private fields, with no setters. The root holds the app
 * identity, the templates and a Features object, and each feature section is its own small nested
 * class. Readers go from getFeatures() down to a section and then to a flag or value. Most
 * sections start as fresh default instances, so those getters can be chained without null checks.
 * The kiosk mode section, the templates and several single values stay null when absent, and only
 * some of their getters are marked @Nullable.
 */
package via.rider.configurations;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.google.Location;

/**
 * The build-time configuration of a white-label app (assets/config.json): its name, the screen
 * templates and which features behave how. A section missing from the file reads with its defaults.
 */
public class PlatformConfigurations implements Serializable {
    @JsonProperty("app_name")
    private String appName;
    @JsonProperty("cross_platform_app_id")
    private String crossPlatformAppId;
    /**
     * Has no default, so getTemplates() returns null when the file has no templates key; check it
     * before reaching the common or onboarding settings.
     */
    @JsonProperty("templates")
    private TemplatesConfigs templates;
    @JsonProperty("features")
    private Features features = new Features();

    public String getAppName() {
        return appName;
    }

    public String getCrossPlatformAppId() {
        return crossPlatformAppId;
    }

    public TemplatesConfigs getTemplates() {
        return templates;
    }

    public Features getFeatures() {
        return features;
    }

    public static class Features implements Serializable {
        @JsonProperty("about")
        private About about = new About();
        @JsonProperty("ride_credit")
        private RideCredit rideCredit = new RideCredit();
        @JsonProperty("via_pass")
        private ViaPass viaPass = new ViaPass();
        @JsonProperty("set_pickup_dropoff")
        private SetPickupDropoff setPickupDropoff = new SetPickupDropoff();
        @JsonProperty("refer_friends")
        private ReferFriends referFriends = new ReferFriends();
        /**
         * Unlike its sibling sections it has no default instance, so an absent kiosk_mode leaves
         * it null and callers must check before calling isEnabled().
         */
        @JsonProperty("kiosk_mode")
        private KioskMode kioskMode;
        @JsonProperty("profile")
        private Profile profile = new Profile();
        @JsonProperty("sign_up")
        private SignUp signUp = new SignUp();
        @JsonProperty("frameworks")
        private List<Frameworks> frameworks = new ArrayList<>();
        @JsonProperty("location_manager")
        private LocationManager locationManager = new LocationManager();
        @JsonProperty("address_configuration")
        private AddressConfiguration addressConfiguration = new AddressConfiguration();

        public About getAbout() {
            return about;
        }

        public RideCredit getRideCredit() {
            return rideCredit;
        }

        public ViaPass getViaPass() {
            return viaPass;
        }

        public SetPickupDropoff getSetPickupDropoff() {
            return setPickupDropoff;
        }

        public ReferFriends getReferFriends() {
            return referFriends;
        }

        @Nullable
        public KioskMode getKioskMode() {
            return kioskMode;
        }

        public Profile getProfile() {
            return profile;
        }

        public SignUp getSignUp() {
            return signUp;
        }

        /**
         * Returns the held list itself, not a copy, so a caller that changes it changes what every
         * other reader sees.
         */
        public List<Frameworks> getFrameworks() {
            return frameworks;
        }

        public LocationManager getLocationManager() {
            return locationManager;
        }

        public AddressConfiguration getAddressConfiguration() {
            return addressConfiguration;
        }
    }

    public static class About implements Serializable {
        @JsonProperty("show_refer_friends_in_toolbar")
        private boolean showReferFriendsInToolbar;

        public boolean showReferFriendsInToolbar() {
            return showReferFriendsInToolbar;
        }
    }

    public static class RideCredit implements Serializable {
        @JsonProperty("switch_to_via_pass_enabled")
        private boolean switchToViaPassEnabled;
        @JsonProperty("show_empty_ride_credit_options_placeholder")
        private boolean showEmptyRideCreditOptionsPlaceholder;
        @JsonProperty("show_refer_friends_in_toolbar")
        private boolean showReferFriendsInToolbar;
        @JsonProperty("show_ride_credit_coming_soon_text")
        private boolean showRideCreditComingSoonText;

        public boolean isSwitchToViaPassEnabled() {
            return switchToViaPassEnabled;
        }

        public boolean showEmptyRideCreditOptionsPlaceholder() {
            return showEmptyRideCreditOptionsPlaceholder;
        }

        public boolean showReferFriendsInToolbar() {
            return showReferFriendsInToolbar;
        }

        public boolean showRideCreditComingSoonText() {
            return showRideCreditComingSoonText;
        }
    }

    public static class ViaPass implements Serializable {
        @JsonProperty("switch_to_ride_credit_enabled")
        private boolean switchToRideCreditEnabled;
        /**
         * Defaults to true, unlike the other flags here, so auto-renew is shown unless the file
         * sets show_autorenew to false.
         */
        @JsonProperty("show_autorenew")
        private boolean showAutorenew = true;

        public boolean isSwitchToRideCreditEnabled() {
            return switchToRideCreditEnabled;
        }

        public boolean showAutorenew() {
            return showAutorenew;
        }
    }

    public static class SetPickupDropoff implements Serializable {
        /**
         * Both icon names have no default and are null when their keys are absent.
         */
        @JsonProperty("icon_name_ooz")
        private String iconNameOOZ;
        @JsonProperty("icon_name_reassigning")
        private String iconNameReassigning;

        public String getIconNameOOZ() {
            return iconNameOOZ;
        }

        public String getIconNameReassigning() {
            return iconNameReassigning;
        }
    }

    public static class ReferFriends implements Serializable {
        @JsonProperty("toolbar_icon_name")
        private String toolbarIconName;

        public String getToolbarIconName() {
            return toolbarIconName;
        }
    }

    public static class KioskMode implements Serializable {
        @JsonProperty("enabled")
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class Profile implements Serializable {
        @JsonProperty("show_footer_image")
        private boolean showFooterImage;

        public boolean showFooterImage() {
            return showFooterImage;
        }
    }

    public static class SignUp implements Serializable {
        @JsonProperty("default_state_marketing_opt_in")
        private Boolean defaultStateMarketingOptIn;
        @JsonProperty("admin_signup")
        private boolean adminSignup;
        @JsonProperty("marketing_opt_out")
        private Boolean marketingOptOut;
        @JsonProperty("show_marketing_opt_in")
        private boolean showMarketingOptIn;

        @Nullable
        public Boolean defaultStateMarketingOptIn() {
            return defaultStateMarketingOptIn;
        }

        public boolean isAdminSignup() {
            return adminSignup;
        }

        @Nullable
        public Boolean isMarketingOptOut() {
            return marketingOptOut;
        }

        public boolean shouldShowMarketingOptIn() {
            return showMarketingOptIn;
        }
    }

    public static class LocationManager implements Serializable {
        @JsonProperty("default_location")
        private Location defaultLocation;
        /**
         * The default country goes through the Jackson-style String constructor, so its icon name
         * is the given "us_flag" and its flag resource id stays 0 until setFlagResId is called.
         */
        @JsonProperty("country")
        private Country country = new Country("United States", "US", "+1", "us_flag");
        /**
         * 4 applies only when polygon_border_width is missing from the file.
         */
        @JsonProperty("polygon_border_width")
        private float polygonBorderWidth = 4;
        /**
         * Boxed so a missing map_zoom_limit stays null, which is distinct from an explicit 0.
         */
        @JsonProperty("map_zoom_limit")
        private Integer mapZoomLimit;
        @JsonProperty("polygon_blocker_bounds_zoom")
        private boolean polygonBlockerBoundsZoom;
        /**
         * Null when custom_clustering_zooming is absent; otherwise Jackson builds it through the
         * ClusteringZoom creator.
         */
        @JsonProperty("custom_clustering_zooming")
        private ClusteringZoom customClustringZooming;

        public Location getDefaultLocation() {
            return defaultLocation;
        }

        public Country getCountry() {
            return country;
        }

        public float getPolygonBorderWidth() {
            return polygonBorderWidth;
        }

        @Nullable
        public Integer getMapZoomLimit() {
            return mapZoomLimit;
        }

        public boolean isPolygonBlockerBoundsZoom() {
            return polygonBlockerBoundsZoom;
        }

        @Nullable
        public ClusteringZoom getCustomClustringZooming() {
            return customClustringZooming;
        }
    }

    public static class AddressConfiguration implements Serializable {
        @JsonProperty("show_premise_before_address")
        private boolean showPremiseBeforeAddress;

        public boolean shouldShowPremiseBeforeAddress() {
            return showPremiseBeforeAddress;
        }
    }
}
