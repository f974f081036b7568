// Stand-in for the company's Radar SDK (com.pelvevan.rider.sdk.radar.ViaRadarSdk), which is not in the tree nor on Maven
// Central: the class RadarBridge loads by reflection, with the constructor it looks up. There is no Radar service here,
// so an event is only logged ("not sent").
package com.pelvevan.rider.sdk.radar;

import android.content.Context;
import android.util.Log;
import org.json.JSONObject;

public class ViaRadarSdk implements RadarSdk {
    private final String publishableKey;

    public ViaRadarSdk(String publishableKey, JSONObject metadata, RadarLogger logger, Context context) {
        this.publishableKey = publishableKey;
    }

    @Override
    public void sendEvent(String eventName) {
        Log.i("ViaRadarSdk", "event " + eventName + " not sent: no Radar service (key " + publishableKey + ")");
    }
}
