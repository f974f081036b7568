// Stand-in for the Flutter embedding (io.flutter:flutter_embedding), which Maven Central doesn't serve.
package io.flutter.embedding.android;

public enum RenderMode {
    surface, texture, image
}
