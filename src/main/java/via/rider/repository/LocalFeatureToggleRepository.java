/*
 * Wraps a FeatureTogglesCache: save stores a response, and every query reads the cache again when
 * called, so a newly saved response applies from the next call without a new instance. Boolean
 * queries share one null check and on(); the count queries unbox a nullable Integer.
 */
package via.rider.repository;

import androidx.annotation.Nullable;

import via.rider.features.splash.usecase.cache.FeatureTogglesCache;
import via.rider.frontend.response.FeatureTogglesResponse;

/**
 * The feature toggles the server last sent for this rider and city, read from the local cache. A
 * toggle that is missing, or all of them before the first response, counts as off; counts fall back
 * to one passenger and one credit card.
 */
public class LocalFeatureToggleRepository {
    /**
     * The only state; this class holds no copy of the toggles.
     */
    private final FeatureTogglesCache featureTogglesCache;

    public LocalFeatureToggleRepository(FeatureTogglesCache featureTogglesCache) {
        this.featureTogglesCache = featureTogglesCache;
    }

    public void save(FeatureTogglesResponse response) {
        featureTogglesCache.save(response);
    }

    @Nullable
    private FeatureTogglesResponse toggles() {
        return featureTogglesCache.get();
    }

    private static boolean on(@Nullable Boolean value) {
        // Boolean.TRUE.equals turns null and false into false without unboxing, so a missing field
        // cannot throw.
        return Boolean.TRUE.equals(value);
    }

    public boolean allowPreschedulingRides() {
        // Two calls may answer differently if a new response is saved between them.
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getAllowPreschedulingRides());
    }

    public boolean isPreschedulingV3Enabled() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getPreschedulingV3Enabled());
    }

    public boolean shouldBlockOnDemandBooking() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getBlockOnDemandBooking());
    }

    public boolean allowKioskBooking() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getAllowKioskBooking());
    }

    public boolean isPlusOneTypesEnabled() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getPlusOneTypesEnabled());
    }

    public boolean isShowPoiOverlay() {
        FeatureTogglesResponse toggles = toggles();
        // A response without this field counts as off even when other toggles in it are set.
        return toggles != null && on(toggles.getShowPoiOverlay());
    }

    public boolean isPickupAndDropoffNotesEnabled() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getPickupAndDropoffNotesEnabled());
    }

    public boolean isShowTravelReasonPopup() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getShowTravelReasonPopup());
    }

    public boolean isGoogleProxyEnabled() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getGoogleProxyEnabled());
    }

    public boolean isAddExtraPassengerStepAllowed() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getAddExtraPassengerStepAllowed());
    }

    public boolean shouldVerifyWith3ds() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getVerifyWith3ds());
    }

    public boolean showDriverInfoInWaitForRide() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getShowDriverInfoInWaitForRide());
    }

    public boolean isAutoRenewWithDefaultPMEnabled() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getAutoRenewWithDefaultPMEnabled());
    }

    public boolean isAutoRefillWithDefaultPMEnabled() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getAutoRefillWithDefaultPMEnabled());
    }

    /** When on, editing a ride of a series changes only that ride, never the whole series. */
    public boolean isBlockEditRecurringRides() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getBlockEditRecurringRides());
    }

    public boolean showAdditionalSupportOptions() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getShowAdditionalSupportOptions());
    }

    /** Whether the verification screen hides the "log in with password" option. */
    public boolean isLoginWithPasswordHidden() {
        FeatureTogglesResponse toggles = toggles();
        return toggles != null && on(toggles.getHideLoginWithPassword());
    }

    public int getMaxNumOfCC() {
        FeatureTogglesResponse toggles = toggles();
        // toggles is tested before the getter and value before unboxing, so neither null throws;
        // e.g. a cached 3 gives 3, a missing field gives 1.
        Integer value = toggles == null ? null : toggles.getMaxNumOfCC();
        return value == null ? 1 : value;
    }

    public int getMaxAllowedPassengersCount() {
        FeatureTogglesResponse toggles = toggles();
        // Only null falls back to 1; a 0 from the server is returned as 0.
        Integer value = toggles == null ? null : toggles.getMaxAllowedPassengersCount();
        return value == null ? 1 : value;
    }
}
