// Stand-in for the Flutter embedding (io.flutter:flutter_embedding), which Maven Central doesn't serve.
// No Dart VM exists here: an entrypoint is recorded but never runs, and no message gets a reply. The handlers the app
// sets on its channels are kept by channel name, for the calls the start command's `dart:` step makes in Dart's place.
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private DartEntrypoint entrypoint;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler != null) {
            handlers.put(channel, handler);
        } else {
            handlers.remove(channel);
        }
    }

    /** The channels that have a handler, by name. */
    public Map<String, MethodChannel.MethodCallHandler> getMethodCallHandlers() {
        return handlers;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        if (this.entrypoint == null) {
            this.entrypoint = entrypoint;
        }
    }

    public boolean isExecutingDart() {
        return false;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        if (callback != null) {
            callback.reply(null);
        }
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
