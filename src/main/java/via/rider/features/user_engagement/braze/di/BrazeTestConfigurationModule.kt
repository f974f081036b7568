/*
 * Hilt module that supplies BrazeTestConfiguration from the application's getBrazeComponent. It is
 * unscoped, so the provider runs again on each injection.
 */
package via.rider.features.user_engagement.braze.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication
import via.rider.features.user_engagement.braze.BrazeTestConfiguration

@Module
@InstallIn(SingletonComponent::class)
object BrazeTestConfigurationModule {

	@Provides
	fun provideBrazeTestConfiguration(): BrazeTestConfiguration {
		return ViaRiderApplication.getInstance().getBrazeComponent()
	}
}
