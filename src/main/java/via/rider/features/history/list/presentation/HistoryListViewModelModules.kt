package via.rider.features.history.list.presentation

import androidx.lifecycle.ViewModel
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap
import dagger.multibindings.IntoMap
import dagger.multibindings.LazyClassKey
import via.rider.features.history.list.data.RideHistoryRepository
import via.rider.features.history.list.domain.RideHistoryDataSource

/**
 * Registers [HistoryListViewModel] with Hilt's view model factory, as Hilt does for a @HiltViewModel: the key
 * tells the activity's factory that the class is injected, and the binding lets the view model component create it
 * with the ride history source it reads.
 */
internal object HistoryListViewModelModules {
    @Module
    @InstallIn(ViewModelComponent::class)
    abstract class BindsModule {
        @Binds
        @IntoMap
        @LazyClassKey(HistoryListViewModel::class)
        @HiltViewModelMap
        abstract fun bind(viewModel: HistoryListViewModel): ViewModel

        @Binds
        abstract fun bindRideHistoryDataSource(repository: RideHistoryRepository): RideHistoryDataSource
    }

    @Module
    @InstallIn(ActivityRetainedComponent::class)
    object KeyModule {
        @Provides
        @IntoMap
        @LazyClassKey(HistoryListViewModel::class)
        @HiltViewModelMap.KeySet
        fun provide(): Boolean = true
    }
}
