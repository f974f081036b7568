package via.rider.features.splash.ui

import androidx.fragment.app.Fragment

/** The base of the splash V2 fragment (GetStartedFragment), which draws itself in Compose. */
abstract class NextRidesTabVisibilityState : Fragment()
