/*
 * Supplies a String to Dagger taken from AppModule.provideSdkVersion, which needs no inputs; a
 * null value throws a NullPointerException.
 */
package via.rider;

import dagger.internal.Preconditions;

public final class StringFactory implements dagger.internal.Factory<String> {
    private final AppModule module;

    public StringFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public String get() {
        return provideStringValue(module);
    }

    public static String provideStringValue(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideSdkVersion());
    }
}
