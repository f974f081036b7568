package via.rider.features.authentication.login.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import dagger.Binds
import dagger.MembersInjector
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap
import dagger.multibindings.IntoMap
import dagger.multibindings.LazyClassKey
import via.rider.features.authentication.external.domain.sso_native.SsoNativeAuthRepository
import via.rider.model.viewModel.AbstractBaseExternalSignInViewModel
import via.rider.model.viewModel.GoogleSignInViewModel
import via.rider.model.viewModel.ViewModelKeyMapper

/**
 * Registers the login screen's view models with Hilt's view model factory, as Hilt does for a @HiltViewModel: the
 * key tells the activity's factory that the class is injected, and the binding lets the view model component create
 * it. LoginActivity takes [LoginViewModel] and [GoogleSignInViewModel] from its default factory (RiderActivity and
 * EnterVerificationCodeActivity take the latter too). GoogleSignInViewModel gets its SSO repository through the
 * constructor and the base's fields through ExternalSignInViewModelInjector, as its base class says. WebLoginActivity's
 * [ViewModelKeyMapper] is registered the same way.
 */
object LoginViewModelModules {
    @Module
    @InstallIn(ViewModelComponent::class)
    abstract class BindsModule {
        @Binds
        @IntoMap
        @LazyClassKey(LoginViewModel::class)
        @HiltViewModelMap
        internal abstract fun bindLogin(viewModel: LoginViewModel): ViewModel
    }

    @Module
    @InstallIn(ViewModelComponent::class)
    object ProvidesModule {
        @Provides
        @IntoMap
        @LazyClassKey(GoogleSignInViewModel::class)
        @HiltViewModelMap
        fun provideGoogleSignIn(
            application: Application,
            ssoNativeAuthRepository: SsoNativeAuthRepository,
            injector: MembersInjector<AbstractBaseExternalSignInViewModel>,
        ): ViewModel = GoogleSignInViewModel(application, ssoNativeAuthRepository).also { injector.injectMembers(it) }

        @Provides
        @IntoMap
        @LazyClassKey(ViewModelKeyMapper::class)
        @HiltViewModelMap
        fun provideWebLogin(
            application: Application,
            injector: MembersInjector<AbstractBaseExternalSignInViewModel>,
        ): ViewModel = ViewModelKeyMapper(application).also { injector.injectMembers(it) }
    }

    @Module
    @InstallIn(ActivityRetainedComponent::class)
    object KeyModule {
        @Provides
        @IntoMap
        @LazyClassKey(LoginViewModel::class)
        @HiltViewModelMap.KeySet
        fun provideLoginKey(): Boolean = true

        @Provides
        @IntoMap
        @LazyClassKey(GoogleSignInViewModel::class)
        @HiltViewModelMap.KeySet
        fun provideGoogleSignInKey(): Boolean = true

        @Provides
        @IntoMap
        @LazyClassKey(ViewModelKeyMapper::class)
        @HiltViewModelMap.KeySet
        fun provideWebLoginKey(): Boolean = true
    }
}
