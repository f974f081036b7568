// Stand-in for Smooch / Sunshine Conversations (io.smooch:core), which Maven Central doesn't serve.
// No chat service is reachable: initialization fails, there is no conversation, and updates answer with an error.
package io.smooch.core;

import android.app.Application;

import java.util.Map;

/**
 * Keeps the delegates and push token it is given but never calls or sends them, and init and
 * updateConversationById answer at once with status 400, whatever the settings, where the real SDK
 * reports init SUCCESS once it reaches the service.
 */
public final class Smooch {
    private static final String NOT_AVAILABLE = "Sunshine Conversations is not available";
    private static InitializationStatus initializationStatus = InitializationStatus.UNKNOWN;
    private static MessageModifierDelegate messageModifierDelegate;
    private static ConversationDelegate conversationDelegate;
    private static String firebaseCloudMessagingToken;

    private Smooch() {}

    public static void init(Application application, Settings settings, SmoochCallback<InitializationStatus> callback) {
        initializationStatus = InitializationStatus.ERROR;
        if (callback != null) {
            callback.run(new SmoochCallback.Response<>(400, NOT_AVAILABLE, initializationStatus));
        }
    }

    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    public static void setMessageModifierDelegate(MessageModifierDelegate delegate) {
        messageModifierDelegate = delegate;
    }

    public static void setConversationDelegate(ConversationDelegate delegate) {
        conversationDelegate = delegate;
    }

    public static void setFirebaseCloudMessagingToken(String token) {
        firebaseCloudMessagingToken = token;
    }

    public static Conversation getConversation() {
        return null;
    }

    public static void updateConversationById(String conversationId, String name, String description, String iconUrl,
                                              Map<String, Object> metadata, SmoochCallback<Conversation> callback) {
        if (callback != null) {
            callback.run(new SmoochCallback.Response<>(400, NOT_AVAILABLE, null));
        }
    }
}
