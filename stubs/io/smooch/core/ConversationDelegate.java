// Stand-in for Smooch / Sunshine Conversations (io.smooch:core), which Maven Central doesn't serve:
// conversation events (the stand-in has no chat, so they never come).
package io.smooch.core;

import java.util.List;

public interface ConversationDelegate {
    void onMessagesReset(Conversation conversation, List<Message> messages);

    void onSmoochHidden();
}
