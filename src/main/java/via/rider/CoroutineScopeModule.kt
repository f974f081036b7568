/*
 * Supplies a main-thread coroutine scope; being unscoped, each injection gets a fresh scope with
 * its own Job, so cancelling one leaves others running.
 */
package via.rider

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

@Module
@InstallIn(SingletonComponent::class)
class CoroutineScopeModule {
    @Provides
    fun provideScope(): CoroutineScope = CoroutineScope(Dispatchers.Main + Job())
}
