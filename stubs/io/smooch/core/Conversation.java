// Stand-in for Smooch / Sunshine Conversations (io.smooch:core), which Maven Central doesn't serve: a conversation.
package io.smooch.core;

public class Conversation {
    private final String id;

    public Conversation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
