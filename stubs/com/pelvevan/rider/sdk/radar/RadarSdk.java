// Stand-in for the company's Radar SDK (com.pelvevan.rider.sdk.radar), which is not in the tree nor on Maven Central.
// Only the interface: no implementation (ViaRadarSdk) exists, so RadarBridge finds none and sends nothing.
package com.pelvevan.rider.sdk.radar;

public interface RadarSdk {
    void sendEvent(String eventName);
}
