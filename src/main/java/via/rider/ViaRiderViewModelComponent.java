package via.rider;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import via.rider.features.splash.ui.SplashFragmentInjector;
import via.rider.features.splash.ui.legacy.LegacySplashEntryPoint;
import via.rider.features.splash.ui.legacy.LegacySplashInjector;
import via.rider.features.splash.ui.legacy.LegacySplashMembersInjector;
import via.rider.fragments.FragmentInjector;

/**
 * The splash and fragment injectors are added on top of the library interfaces.
 */
public abstract class ViaRiderViewModelComponent implements dagger.hilt.android.components.FragmentComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent, SplashFragmentInjector,
        LegacySplashInjector, LegacySplashEntryPoint, LegacySplashMembersInjector, FragmentInjector {
}
