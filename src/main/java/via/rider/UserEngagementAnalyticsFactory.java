/*
 * Supplies the AnalyticsSession from AppModule.provideUserEngagementAnalytics with no inputs; only
 * the module is stored.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.features.user_engagement.analytics.AnalyticsSession;

public final class UserEngagementAnalyticsFactory implements Factory<AnalyticsSession> {
    private final AppModule appModule;

    public UserEngagementAnalyticsFactory(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public AnalyticsSession get() {
        return provideUserEngagementAnalytics(appModule);
    }

    public static AnalyticsSession provideUserEngagementAnalytics(AppModule appModule) {
        // Rejects a null session with NullPointerException at injection time.
        return Preconditions.checkNotNullFromProvides(appModule.provideUserEngagementAnalytics());
    }
}
