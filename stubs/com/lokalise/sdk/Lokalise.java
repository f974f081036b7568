// Stand-in for the Lokalise SDK (com.lokalise.android:sdk), which Maven Central doesn't serve.
// No translation service is reachable: no over-the-air bundle is ever fetched, so the app's own strings stay.
package com.lokalise.sdk;

import android.content.Context;

public final class Lokalise {
    private static String projectId;

    private Lokalise() {}

    public static void init(Context context, String sdkToken, String projectId) {
        Lokalise.projectId = projectId;
    }

    public static void updateTranslations() {
        // nothing to download without the service
    }
}
