// Stand-in for Smooch / Sunshine Conversations (io.smooch:core), which Maven Central doesn't serve: a chat message.
package io.smooch.core;

public class Message {
    private final String text;

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
