/*
 * Binds the plain Interceptor, which ApiModule adds last to its OkHttp chain, to MocksInterceptor,
 * and binds the developer settings repository to its implementation; both are unscoped, so each
 * injection builds a new instance.
 */
package via.rider

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.Interceptor
import via.rider.features.debug.settings.repository.DevSettingsRepository
import via.rider.features.debug.settings.repository.DevSettingsRepositoryImpl
import via.rider.frontend.interceptors.MocksInterceptor

@Module
@InstallIn(SingletonComponent::class)
class DebugModule {
    @Provides
    fun provideInterceptor(): Interceptor = MocksInterceptor()

    @Provides
    fun provideDebugSettingsRepository(): DevSettingsRepository = DevSettingsRepositoryImpl()
}
