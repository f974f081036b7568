// Stand-in for Smooch / Sunshine Conversations (io.smooch:core), which Maven Central doesn't serve.
// There is no chat here, so a Sunshine push message has no conversation to show and raises no notification.
package io.smooch.core;

import android.content.Context;

import java.util.Map;

public final class FcmService {
    private FcmService() {}

    public static void triggerSmoochNotification(Map<String, String> data, Context context) {
        // no conversation exists without the chat service, so a push has nothing to show
    }
}
