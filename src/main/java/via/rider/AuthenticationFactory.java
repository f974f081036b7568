package via.rider;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.features.authentication.AuthenticationSecurityClient;
import via.rider.features.recaptcha.RecaptchaClientProvider;
import via.rider.features.recaptcha.RecaptchaKeyProvider;
import via.rider.features.recaptcha.RecaptchaTokenExecutor;

public final class AuthenticationFactory implements Factory<AuthenticationSecurityClient> {
    /**
     * Lazy defers building the AnalyticsTracker until get() is first called on it. The three
     * recaptcha collaborators are passed as already-built instances.
     */
    public static AuthenticationSecurityClient provideAuthentication(AppModule appModule, Context context, RecaptchaKeyProvider recaptchaKeyProvider, RecaptchaClientProvider recaptchaClientProvider, RecaptchaTokenExecutor recaptchaTokenExecutor, Lazy<AnalyticsTracker> analyticsTrackerLazy) {
        return Preconditions.d(appModule.provideAuthenticationSecurityClient(context, recaptchaKeyProvider, recaptchaClientProvider, recaptchaTokenExecutor, analyticsTrackerLazy));
    }
}
