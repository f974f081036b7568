package via.rider;

import dagger.internal.i;

import via.rider.features.recaptcha.RecaptchaTokenExecutor;

public final class RecaptchaTokenProviderFactory implements dagger.internal.e<RecaptchaTokenExecutor> {
    /**
     * Static; the executor comes from the module's provideRecaptchaTokenExecutor.
     */
    public static RecaptchaTokenExecutor provideRecaptchaTokenProvider(AppModule module) {
        return i.d(module.provideRecaptchaTokenExecutor());
    }
}
