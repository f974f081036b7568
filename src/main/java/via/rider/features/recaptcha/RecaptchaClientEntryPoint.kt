package via.rider.features.recaptcha

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The recaptcha client and token executor for code outside injection. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface RecaptchaClientEntryPoint {
    fun getRecaptchaClientProvider(): RecaptchaClientProvider

    fun getRecaptchaTokenExecutor(): RecaptchaTokenExecutor
}
