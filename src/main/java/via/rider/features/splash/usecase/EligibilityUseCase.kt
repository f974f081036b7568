package via.rider.features.splash.usecase

import via.rider.managers.ConfigManager
import javax.inject.Inject

/**
 * Decides whether the legacy onboarding shows the animated educational pager. It does when the
 * tenant has no onboarding templates configured, because only the default layout carries the
 * pager scene; configured templates get their own template views instead.
 */
class EligibilityUseCase @Inject constructor() {

    fun isEligible(): Boolean = ConfigManager.getTemplates2() == null
}
