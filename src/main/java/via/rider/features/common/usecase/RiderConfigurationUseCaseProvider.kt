/*
 * Lets code that Hilt cannot inject reach the singleton use case; get resolves this entry point
 * from the context's component.
 */
package via.rider.features.common.usecase

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface RiderConfigurationUseCaseProvider {

    fun provideUseCase(): GetRiderConfigurationUseCase

    companion object {
        /**
         * JvmStatic makes get callable from Java without naming Companion.
         */
        @JvmStatic
        fun get(context: Context): GetRiderConfigurationUseCase {
            return EntryPoints
                .get(context, RiderConfigurationUseCaseProvider::class.java)
                .provideUseCase()
        }
    }
}
