package via.rider.features.home_search_screen.di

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
import via.rider.features.home_search_screen.viewmodel.FocusedFieldViewModel
import via.rider.features.home_search_screen.viewmodel.HomeSearchViewModel
import via.rider.features.home_search_screen.viewmodel.InteractionsViewModel
import via.rider.features.home_search_screen.viewmodel.SearchBookingChipsViewModel
import via.rider.features.home_search_screen.viewmodel.SuggestionsListViewModel
import via.rider.features.home_search_screen.viewmodel.UserConfigViewModel

/**
 * The home search drawer's view models in Hilt's view model map, which hiltViewModel() reads through the
 * activity's default factory: [Binds] goes into the view model component, [Keys] into the activity retained
 * component (the same pair Hilt's processor writes for each @HiltViewModel class).
 */
object HomeSearchViewModelsModule {
    @Module
    @InstallIn(ViewModelComponent::class)
    abstract class Binds {
        @dagger.Binds @IntoMap @LazyClassKey(SuggestionsListViewModel::class) @HiltViewModelMap
        abstract fun suggestionsList(viewModel: SuggestionsListViewModel): ViewModel

        @dagger.Binds @IntoMap @LazyClassKey(InteractionsViewModel::class) @HiltViewModelMap
        abstract fun interactions(viewModel: InteractionsViewModel): ViewModel

        @dagger.Binds @IntoMap @LazyClassKey(FocusedFieldViewModel::class) @HiltViewModelMap
        abstract fun focusedField(viewModel: FocusedFieldViewModel): ViewModel

        @dagger.Binds @IntoMap @LazyClassKey(UserConfigViewModel::class) @HiltViewModelMap
        abstract fun userConfig(viewModel: UserConfigViewModel): ViewModel

        @dagger.Binds @IntoMap @LazyClassKey(SearchBookingChipsViewModel::class) @HiltViewModelMap
        abstract fun searchBookingChips(viewModel: SearchBookingChipsViewModel): ViewModel

        @dagger.Binds @IntoMap @LazyClassKey(HomeSearchViewModel::class) @HiltViewModelMap
        abstract fun homeSearch(viewModel: HomeSearchViewModel): ViewModel
    }

    @Module
    @InstallIn(ActivityRetainedComponent::class)
    object Keys {
        @Provides @IntoMap @LazyClassKey(SuggestionsListViewModel::class) @HiltViewModelMap.KeySet
        fun suggestionsList(): Boolean = true

        @Provides @IntoMap @LazyClassKey(InteractionsViewModel::class) @HiltViewModelMap.KeySet
        fun interactions(): Boolean = true

        @Provides @IntoMap @LazyClassKey(FocusedFieldViewModel::class) @HiltViewModelMap.KeySet
        fun focusedField(): Boolean = true

        @Provides @IntoMap @LazyClassKey(UserConfigViewModel::class) @HiltViewModelMap.KeySet
        fun userConfig(): Boolean = true

        @Provides @IntoMap @LazyClassKey(SearchBookingChipsViewModel::class) @HiltViewModelMap.KeySet
        fun searchBookingChips(): Boolean = true

        @Provides @IntoMap @LazyClassKey(HomeSearchViewModel::class) @HiltViewModelMap.KeySet
        fun homeSearch(): Boolean = true
    }
}
