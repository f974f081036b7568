package via.rider.analytics.logs.agreements

import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData
import via.sdk.consentmanager.ConsentType

/**
 * Events of the legal agreements shown to the rider, with the screen they were shown on.
 */
abstract class BaseLegalAgreementsAnalyticsEvent(entryPoint: String) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS)) {

    init {
        parameters["entry_point"] = entryPoint
    }

    enum class EntryPoint(val value: String) {
        SignUp("sign_up"),
    }
}

class LegalAgreementsOpenedAnalyticsEvent(entryPoint: EntryPoint) : BaseLegalAgreementsAnalyticsEvent(entryPoint.value) {
    override val name = "legal_agreements_opened"
}

class LegalAgreementsPrivacyOpenedAnalyticsEvent(entryPoint: EntryPoint) : BaseLegalAgreementsAnalyticsEvent(entryPoint.value) {
    override val name = "legal_agreements_privacy_opened"
}

/**
 * The rider opened the details of one agreement.
 */
class AgreementInfoClickAnalyticsEvent(
    accessFromScreen: AccessFromScreenEnum,
    details: AgreementDetailsUiData?,
) : BaseLegalAgreementsAnalyticsEvent(accessFromScreen.value) {
    override val name = "agreement_info_click"

    init {
        parameters["agreement_id"] = stringOrNull(details?.agreementDetails?.id)
        parameters["agreement_title"] = stringOrNull(details?.agreementDetails?.title)
    }
}

/**
 * The dialog telling the rider that required agreements are not accepted was shown.
 */
class AgreementMissingDialogImpressionAnalyticsEvent(
    accessFromScreen: AccessFromScreenEnum,
    missingAgreements: String?,
) : BaseLegalAgreementsAnalyticsEvent(accessFromScreen.value) {
    override val name = "agreement_missing_dialog_impression"

    init {
        parameters["missing_agreements"] = stringOrNull(missingAgreements)
    }
}
