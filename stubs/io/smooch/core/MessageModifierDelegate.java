// Stand-in for Smooch / Sunshine Conversations (io.smooch:core), which Maven Central doesn't serve:
// told before a message is shown (the stand-in has no chat, so it is never called).
package io.smooch.core;

public interface MessageModifierDelegate {
    Message beforeDisplay(Conversation conversation, Message message);
}
