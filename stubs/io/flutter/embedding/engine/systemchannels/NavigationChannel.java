// Stand-in for the Flutter embedding (io.flutter:flutter_embedding), which Maven Central doesn't serve: the route channel.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
    private String initialRoute;

    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }

    /** Asks the Flutter navigator to pop its top route; with none left, Flutter closes the activity. */
    public void popRoute() {
    }
}
