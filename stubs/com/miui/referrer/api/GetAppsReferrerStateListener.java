// Stand-in for the listener of Xiaomi's GetApps install referrer (com.miui.referrer), which Maven Central doesn't serve.
// AppsFlyer's referrer code implements it and uses the client only after Class.forName finds GetAppsReferrerClient,
// which is absent here, as on a device without the library. A device's runtime checks that code only when it runs; the
// host's JVM loads this type while it verifies the code at AppsFlyer's init, which threw NoClassDefFoundError without it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
