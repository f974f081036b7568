package via.rider.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import hinwech.neumunster.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivityKt;
import via.rider.features.debug.settings.repository.PreferenceKey;
import via.rider.infra.logging.ViaLogger;

@Deprecated
public class BaseServerSettings {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseServerSettings.class);

    private static final Boolean nullFlagOne = null;
    private static final Boolean nullFlagTwo = null;

    protected final SharedPreferences preferences;

    private static BaseServerSettings instance = null;
    protected Context context;

    private String serverBaseUrl = "";

    protected BaseServerSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        // serverBaseUrl starts from the live URL resource. The default URL comes from a separate
        // resource.
        serverBaseUrl = context.getString(R.string.string_live_server_base_url);
    }

    /**
     * Only the first caller's context is kept. Contexts passed on later calls are ignored.
     */
    public static BaseServerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new BaseServerSettings(context);
        }
        return instance;
    }


    /**
     * Side effects happen before the class is returned: the temp dropoff-first flag is promoted,
     * then the trip state machine is reset.
     */
    public Class getHomeActivityClass() {
        promoteTempDropoffFirst();
        ViaRiderApplication.getInstance2().resetTripStateMachine();
        return MapActivityKt.class;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public String getDefaultServerBaseUrl() {
        return context.getString(R.string.default_server_base_url);
    }

    public boolean isTestModeEnabled() {
        return false;
    }

    @Deprecated
    public boolean isFeatureSupported() {
        return true;
    }

    public void initServerPreference() {
        // Writes "Live" only when the key is absent, so an existing choice is kept. commit()
        // writes synchronously.
        if (preferences.getString(PreferenceKey.pref_server_base_url.name(), null) == null) {
            preferences.edit().putString(PreferenceKey.pref_server_base_url.name(), "Live").commit();
        }
    }


    /**
     * Stored under the temp key. It takes effect only once promoteTempDropoffFirst copies it into
     * the perm key.
     */
    public void setTempDropoffFirstEnabled(boolean tempDropoffFirstFeatureEnabled) {
        preferences.edit().putBoolean("PREF_KEY_TEMP_DROPOFF_FIRST_ENABLED",
                tempDropoffFirstFeatureEnabled).commit();
    }

    public boolean isKioskModeEnabled() {
        return ConfigManager.KioskModeFlags.isKioskModeEnabled();
    }

    public boolean isPermDropoffFirstEnabled() {
        return false;
    }

    /**
     * Whether this app serves deliveries rather than rides; a delivery app starts address search
     * from the drop-off. Set per build by the is_service_type_delivery resource.
     */
    public boolean isServiceTypeDelivery() {
        return context.getResources().getBoolean(R.bool.is_service_type_delivery);
    }

    /**
     * Debug setting: whether the map shows its current zoom level. Off unless turned on in the
     * debug settings.
     */
    public boolean isShowZoomLevelEnabled() {
        return preferences.getBoolean(PreferenceKey.pref_show_zoom_level_on_map.name(), false);
    }

    /**
     * Debug setting: phone verification is faked, so no SMS is sent and any code is accepted by
     * the verification screens. Off unless turned on in the debug settings.
     */
    public boolean isFakeVerificationEnabled() {
        return preferences.getBoolean(PreferenceKey.pref_fake_phone_verification.name(), false);
    }

    public boolean isLegacyFlagEnabled() {
        return false;
    }

    public void promoteTempDropoffFirst() {
        // A missing temp key copies false into the perm key.
        preferences.edit().putBoolean("PREF_KEY_PERM_DROPOFF_FIRST_ENABLED",
                preferences.getBoolean("PREF_KEY_TEMP_DROPOFF_FIRST_ENABLED", false)).commit();
    }

}
