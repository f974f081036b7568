/*
 * Builds the AuthenticationSecurityClient for Dagger by handing the Context and three recaptcha
 * collaborators to AppModule.provideAuthenticationSecurityClient. get() resolves those four
 * providers at once, in argument order. The analytics tracker is the exception: it is passed only
 * as a Lazy, so the tracker is not created together with the client. The static
 * provideAuthentication does the same delegation for callers that already hold the values, and
 * both paths end in the same null check on the module's result.
 */
package via.rider;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.features.authentication.AuthenticationSecurityClient;
import via.rider.features.recaptcha.RecaptchaClientProvider;
import via.rider.features.recaptcha.RecaptchaKeyProvider;
import via.rider.features.recaptcha.RecaptchaTokenExecutor;

public final class AuthenticationFactory implements Factory<AuthenticationSecurityClient> {
    private final AppModule appModule;
    private final Provider<Context> contextProvider;
    private final Provider<RecaptchaKeyProvider> recaptchaKeyProviderProvider;
    private final Provider<RecaptchaClientProvider> recaptchaClientProviderProvider;
    private final Provider<RecaptchaTokenExecutor> recaptchaTokenExecutorProvider;
    /**
     * Kept as a Provider rather than resolved in get(), so that it can be wrapped in a Lazy
     * instead of being built together with the client.
     */
    private final Provider<AnalyticsTracker> analyticsTrackerProvider;

    public AuthenticationFactory(AppModule appModule, Provider<Context> contextProvider, Provider<RecaptchaKeyProvider> recaptchaKeyProviderProvider, Provider<RecaptchaClientProvider> recaptchaClientProviderProvider, Provider<RecaptchaTokenExecutor> recaptchaTokenExecutorProvider, Provider<AnalyticsTracker> analyticsTrackerProvider) {
        this.appModule = appModule;
        this.contextProvider = contextProvider;
        this.recaptchaKeyProviderProvider = recaptchaKeyProviderProvider;
        this.recaptchaClientProviderProvider = recaptchaClientProviderProvider;
        this.recaptchaTokenExecutorProvider = recaptchaTokenExecutorProvider;
        this.analyticsTrackerProvider = analyticsTrackerProvider;
    }

    @Override
    public AuthenticationSecurityClient get() {
        // DoubleCheck.lazy does not call analyticsTrackerProvider here. The returned Lazy resolves
        // it on its own first get() and returns that same instance afterwards. Each call of this
        // get() makes a new Lazy and calls the module again.
        return provideAuthentication(appModule, contextProvider.get(), recaptchaKeyProviderProvider.get(), recaptchaClientProviderProvider.get(), recaptchaTokenExecutorProvider.get(), DoubleCheck.lazy(analyticsTrackerProvider));
    }

    public static AuthenticationSecurityClient provideAuthentication(AppModule appModule, Context context, RecaptchaKeyProvider recaptchaKeyProvider, RecaptchaClientProvider recaptchaClientProvider, RecaptchaTokenExecutor recaptchaTokenExecutor, Lazy<AnalyticsTracker> analyticsTrackerLazy) {
        // checkNotNullFromProvides throws NullPointerException if the module returns null, so a
        // missing client fails here rather than at its first use.
        return Preconditions.checkNotNullFromProvides(appModule.provideAuthenticationSecurityClient(context, recaptchaKeyProvider, recaptchaClientProvider, recaptchaTokenExecutor, analyticsTrackerLazy));
    }
}
