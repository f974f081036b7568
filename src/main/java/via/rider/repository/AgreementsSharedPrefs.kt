package via.rider.repository

import android.content.Context
import via.rider.frontend.entity.rider.configurations.AgreementDetails
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData
import via.rider.infra.repository.BaseRepository

/** The agreements shown to the rider at sign-up, with whether each was checked. */
class AgreementsSharedPrefs private constructor(context: Context) :
    BaseRepository(context, "via.rider.repository.AGREEMENTS") {

    fun setAgreementsData(agreements: List<AgreementDetailsUiData>) =
        saveObject(KEY_AGREEMENTS, agreements.map { StoredAgreement(it.agreementDetails, it.isChecked) })

    /** An agreement as stored: its details and whether the rider checked it. */
    data class StoredAgreement(val agreementDetails: AgreementDetails? = null, val isChecked: Boolean = false)

    companion object {
        private const val KEY_AGREEMENTS = "agreements_data"
        @Volatile private var instance: AgreementsSharedPrefs? = null

        fun getInstance(context: Context): AgreementsSharedPrefs =
            instance ?: synchronized(this) { instance ?: AgreementsSharedPrefs(context.applicationContext).also { instance = it } }
    }
}
