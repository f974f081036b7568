// Stand-in for the Lokalise SDK (com.lokalise.android:sdk), which Maven Central doesn't serve.
// With no over-the-air translations these are the app's own resources.
package com.lokalise.sdk;

import android.content.Context;
import android.content.res.Resources;

public class LokaliseResources extends Resources {
    public LokaliseResources(Context context) {
        super(context.getAssets(), context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
    }
}
