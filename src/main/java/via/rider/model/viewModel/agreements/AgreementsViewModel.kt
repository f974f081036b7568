package via.rider.model.viewModel.agreements

import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.rider.AcceptedAgreement
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint

/** The agreements the rider must accept at sign-up (from the rider configuration) and which of them are checked. */
class AgreementsViewModel : ViewModel() {
    private val configurations = LocalRiderConfigurationRepositoryEntrypoint.get().agreementsConfigurations
    private val agreementDetails: List<AgreementDetailsUiData> =
        configurations?.agreementsList.orEmpty().map { AgreementDetailsUiData(it) }

    fun getAgreementDetails(): List<AgreementDetailsUiData> = agreementDetails

    fun hasAgreementDetails(): Boolean = agreementDetails.isNotEmpty()

    fun setAgreementChecked(details: AgreementDetailsUiData?, isChecked: Boolean) {
        details?.isChecked = isChecked
    }

    /** The checked agreements, signed now. */
    fun getApprovedAgreements(): List<AcceptedAgreement> {
        val now = System.currentTimeMillis()
        return agreementDetails.filter { it.isChecked }.mapNotNull { it.agreementDetails?.id }.map { AcceptedAgreement(it, now) }
    }

    /** The required agreements the rider has not checked. */
    fun getMissingAgreements(): List<AgreementDetailsUiData> =
        agreementDetails.filter { !it.isChecked && it.agreementDetails?.required != false }

    fun getMissingAgreementsMessage(): String? = configurations?.error

    fun getMissingAgreementsForAnalytics(): String = getMissingAgreements().mapNotNull { it.agreementDetails?.id }.joinToString(",")
}
