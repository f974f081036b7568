/*
 * Binds ImLateRepository to ImLateRepositoryImpl in the singleton component. The binding is
 * unscoped, so each injection gets a new instance.
 */
package via.rider.features.im_late.repo

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
internal abstract class ImLateRepositoryModule {
    @Binds
    abstract fun bindImLateRepository(impl: ImLateRepositoryImpl): ImLateRepository
}
