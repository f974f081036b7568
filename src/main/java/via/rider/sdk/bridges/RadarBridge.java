/*
 * Sends named events to the Radar location SDK when that SDK is enabled by a framework flag and
 * present in the build. The constructor builds the SDK once, by reflection, from a key in string
 * resources, metadata from RadarUtils and a logger adapter. sendEvent then forwards to it. When
 * the flag is off, the class is missing or construction fails, the SDK field stays null and
 * sendEvent does nothing.
 */
package via.rider.sdk.bridges;

import android.content.Context;

import com.pelvevan.rider.sdk.radar.RadarLogger;
import com.pelvevan.rider.sdk.radar.RadarSdk;

import hinwech.neumunster.R;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

import via.rider.infra.logging.ViaLogger;
import via.rider.managers.ConfigManager;
import via.rider.sdk.RadarLoggerAdapter;
import via.rider.util.RadarUtils;

public class RadarBridge {

    // region Members

    private static final ViaLogger logger = ViaLogger.getLogger(RadarBridge.class);
    /**
     * Null unless reflective construction succeeded; sendEvent checks it before every use.
     */
    private RadarSdk radarSdk;

    // endregion Members
    // region Ctor

    public RadarBridge(Context context) {
        // Returning here skips reading the key and building the metadata and logger adapter.
        if (!ConfigManager.FrameworkFlags.isRadarEnabled()) {
            logger.debug("Radar SDK Disabled");

            return;
        }

        String radarSdkKey = context.getString(R.string.radar_pk);

        JSONObject metadata = RadarUtils.buildRadarMetadata();
        RadarLogger loggerWrapper = new RadarLoggerAdapter(logger);


        // The Radar SDK implementation is optional and is loaded by reflection when it is part of the build.
        try {
            Class<RadarSdk> radarSdkClass = (Class<RadarSdk>)
                    Class.forName("com.pelvevan.rider.sdk.radar.ViaRadarSdk");

            // These types and the argument order must match a public constructor of the loaded
            // class exactly. Otherwise getConstructor throws NoSuchMethodException, and the
            // general catch below leaves the bridge inert.
            Class<?>[] constructorTypes = new Class<?>[]{String.class, JSONObject.class, RadarLogger.class, Context.class};
            Object[] args = new Object[]{radarSdkKey, metadata, loggerWrapper, context};
            Constructor<RadarSdk> sdkCtor = radarSdkClass.getConstructor(constructorTypes);

            radarSdk = sdkCtor.newInstance(args);

            logger.debug("Radar SDK initialized");
        } catch (ClassNotFoundException e) {
            logger.debug("Radar SDK Not included in this build");
        }
        catch(Exception e) {
            logger.warning("Could not initialize Radar SDK", e);
        }
    }

    // endregion Ctor
    // region Class Implementation

    public void sendEvent(String eventName) {
        if (radarSdk == null) {
            return;
        }

        radarSdk.sendEvent(eventName);
    }

    // endregion Class Implementation
}
