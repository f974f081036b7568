/*
 * Builds a JSON metadata object holding a fixed app-version string. If the put fails, the failure
 * is logged and the object is still returned, possibly empty.
 */
package via.rider.util;

import org.json.JSONException;
import org.json.JSONObject;

import via.rider.infra.logging.ViaLogger;

public class RadarUtils {
    protected static final ViaLogger logger = ViaLogger.getLogger(RadarUtils.class);

    public static JSONObject buildRadarMetadata(){
        JSONObject metadata = new JSONObject();
        try {
            metadata.put("appversion", "4.30.0");
        } catch (JSONException err) {
            logger.warning("getRadarMetadata couldn't create jsonObject", err);
        }
        return metadata;
    }
}
