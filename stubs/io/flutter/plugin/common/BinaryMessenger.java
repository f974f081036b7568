// Stand-in for the Flutter embedding (io.flutter:flutter_embedding), which Maven Central doesn't serve: the message link to Dart.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message, BinaryReply callback);

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
