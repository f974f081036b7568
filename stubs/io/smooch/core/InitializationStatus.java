// Stand-in for Smooch / Sunshine Conversations (io.smooch:core), which Maven Central doesn't serve.
package io.smooch.core;

public enum InitializationStatus {
    SUCCESS, ERROR, UNKNOWN
}
