package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.features.user_engagement.analytics.AnalyticsSession;

public final class UserEngagementAnalyticsFactory implements Factory<AnalyticsSession> {
    /**
     * Only AppModule is needed; the session comes entirely from its method.
     */
    public static AnalyticsSession provideUserEngagementAnalytics(AppModule appModule) {
        return Preconditions.d(appModule.provideUserEngagementAnalytics());
    }
}
