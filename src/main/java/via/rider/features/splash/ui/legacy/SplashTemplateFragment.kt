package via.rider.features.splash.ui.legacy

import androidx.fragment.app.Fragment
import hinwech.neumunster.R

/** The V1 splash: the plain template screen shown while the splash loads. */
class SplashTemplateFragment : Fragment(R.layout.splash_template_layout)
