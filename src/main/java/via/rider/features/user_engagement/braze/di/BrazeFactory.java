/*
 * Supplies the test configuration from the module's singleton instance, with no dependencies. A
 * null result raises NullPointerException.
 */
package via.rider.features.user_engagement.braze.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.features.user_engagement.braze.BrazeTestConfiguration;

public final class BrazeFactory implements Factory<BrazeTestConfiguration> {
    @Override
    public BrazeTestConfiguration get() {
        return provideBraze();
    }

    public static BrazeTestConfiguration provideBraze() {
        return Preconditions.checkNotNullFromProvides(BrazeTestConfigurationModule.INSTANCE.provideBrazeTestConfiguration());
    }
}
