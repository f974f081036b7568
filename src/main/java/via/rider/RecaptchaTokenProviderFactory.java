/*
 * Supplies a RecaptchaTokenExecutor to Dagger by calling AppModule.provideRecaptchaTokenExecutor
 * with no inputs. Each get() calls the module again, and a null result throws a
 * NullPointerException.
 */
package via.rider;

import dagger.internal.Preconditions;

import via.rider.features.recaptcha.RecaptchaTokenExecutor;

public final class RecaptchaTokenProviderFactory implements dagger.internal.Factory<RecaptchaTokenExecutor> {
    private final AppModule module;

    public RecaptchaTokenProviderFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public RecaptchaTokenExecutor get() {
        return provideRecaptchaTokenProvider(module);
    }

    public static RecaptchaTokenExecutor provideRecaptchaTokenProvider(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideRecaptchaTokenExecutor());
    }
}
