// Stand-in for the company's Radar SDK (com.pelvevan.rider.sdk.radar), which is not in the tree nor on Maven Central:
// the logger handed to the SDK.
package com.pelvevan.rider.sdk.radar;

public interface RadarLogger {
}
