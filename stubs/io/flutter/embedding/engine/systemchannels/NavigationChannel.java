// Stand-in for the Flutter embedding (io.flutter:flutter_embedding), which Maven Central doesn't serve: the route channel.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
    private String initialRoute;

    public void setInitialRoute(String initialRoute) {
        this.initialRoute = initialRoute;
    }

    /** There is no Flutter navigator here (see README, Stand-ins), so there is no route to pop. */
    public void popRoute() {
    }
}
