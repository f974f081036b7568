// Stand-in for the company's Radar SDK (com.pelvevan.rider.sdk.radar), which is not in the tree nor on Maven Central.
// The interface that ViaRadarSdk (the stand-in beside it) implements.
package com.pelvevan.rider.sdk.radar;

public interface RadarSdk {
    void sendEvent(String eventName);
}
