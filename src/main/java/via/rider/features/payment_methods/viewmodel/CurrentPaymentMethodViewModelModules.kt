package via.rider.features.payment_methods.viewmodel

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

/**
 * Registers [CurrentPaymentMethodViewModel] with Hilt's view model factory, as Hilt does for a @HiltViewModel: the key
 * tells the activity's factory that the class is injected, and the binding lets the view model component create it.
 */
object CurrentPaymentMethodViewModelModules {
    @Module
    @InstallIn(ViewModelComponent::class)
    abstract class BindsModule {
        @Binds
        @IntoMap
        @LazyClassKey(CurrentPaymentMethodViewModel::class)
        @HiltViewModelMap
        abstract fun bind(viewModel: CurrentPaymentMethodViewModel): ViewModel
    }

    @Module
    @InstallIn(ActivityRetainedComponent::class)
    object KeyModule {
        @Provides
        @IntoMap
        @LazyClassKey(CurrentPaymentMethodViewModel::class)
        @HiltViewModelMap.KeySet
        fun provide(): Boolean = true
    }
}
