package via.rider;

import dagger.hilt.android.internal.managers.i;

import via.rider.features.splash.ui.SplashFragmentInjector;
import via.rider.features.splash.ui.legacy.LegacySplashEntryPoint;
import via.rider.features.splash.ui.legacy.LegacySplashInjector;
import via.rider.features.splash.ui.legacy.LegacySplashMembersInjector;
import via.rider.fragments.FragmentInjector;

/**
 * Here i resolves to the imported dagger.hilt.android.internal.managers.i, so i.c is its nested
 * type. The splash and fragment injectors are added on top of the library interfaces.
 */
public abstract class ViaRiderViewModelComponent implements dagger.hilt.android.components.c,
        dagger.hilt.android.internal.lifecycle.a.b, i.c, dagger.hilt.internal.a, SplashFragmentInjector,
        LegacySplashInjector, LegacySplashEntryPoint, LegacySplashMembersInjector, FragmentInjector {
}
