package via.rider;

import dagger.internal.i;

public final class StringFactory implements dagger.internal.e<String> {
    /**
     * Despite the generic String type, this value is the module's SDK version string.
     */
    public static String provideStringValue(AppModule module) {
        return i.d(module.provideSdkVersion());
    }
}
