/*
 * Builds an optional client-support contact entry whose single option holds an external support
 * portal URL. getClientSupportUrlSupportItem reads the URL template through
 * readSupportUrlTemplate, drops blank templates, then fills the rider placeholders through
 * processedSupportUrl. That step uses the account profile and the user id. The whole build runs
 * inside runBlocking, so the calling thread waits until it finishes.
 */
package via.rider.activities.support.use_case

import javax.inject.Inject

import kotlinx.coroutines.runBlocking
import via.rider.account.data_manager.AccountManager
import via.rider.account.data_manager.getRiderProfile
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.features.flexity_reader.domain.FlexityReaderConfigRepository
import via.rider.features.flexity_reader.domain.ReadFeatureToggleUseCase
import via.rider.frontend.entity.support.account.ContactSupportItem
import via.rider.frontend.entity.support.account.ContactSupportItemOption
import via.rider.frontend.entity.support.account.ContactSupportType
import java.net.URLEncoder

class GetClientSupportUrlUseCase @Inject constructor(
    private val flexityReaderConfigRepository: FlexityReaderConfigRepository,
    private val accountManager: AccountManager,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val readFeatureToggleUseCase: ReadFeatureToggleUseCase
) {

    companion object

    /**
     * The result is null when the deep-link toggle is off, when the config or its settings are
     * missing, or when the external-support flag is false or null. Only an explicit true counts as
     * enabled.
     */
    private fun readSupportUrlTemplate(): String? {
        val isDeepLink = readFeatureToggleUseCase {
            hasDeepLinkSupportPortal
        }

        val config = flexityReaderConfigRepository.getConfig()
        return config?.flexityReaderSettings
            ?.takeIf {
                isDeepLink &&
                it.showUrlForExternalSupport == true
            }
            ?.urlFormatForExternalSupportPortal
    }

    // Fills the rider placeholders of the support URL template with URL-encoded rider data
    private fun String.processedSupportUrl(): String {
        val riderProfile = accountManager.getData().accountResponse?.riderAccount?.riderProfile
        val firstName = riderProfile?.name?.firstName?.let(::urlEncodeValue)
        val lastName = riderProfile?.name?.lastName?.let(::urlEncodeValue)
        val email = riderProfile?.contact?.email?.let(::urlEncodeValue)

        val userId = getUserIdUseCase.getUserId()

        // A missing profile field or a null user id turns its placeholder into an empty string.
        // The user id is inserted as returned, without going through urlEncodeValue.
        return this
            .replace("{rider_first_name}", firstName.orEmpty())
            .replace("{rider_last_name}", lastName.orEmpty())
            .replace("{rider_email}", email.orEmpty())
            .replace("{rider_id}", userId.orEmpty())
    }

    /**
     * URLEncoder uses form encoding, which turns spaces into '+'. Swapping those for %20 turns
     * "Ann Lee" into "Ann%20Lee". A literal '+' in the input is already encoded as %2B, so this
     * replacement leaves it alone.
     */
    private fun urlEncodeValue(value: String): String {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20")
    }

    /**
     * A null or blank template yields null, so no support item is shown. Otherwise the item has
     * exactly one option, and the filled URL is its second argument.
     */
    fun getClientSupportUrlSupportItem(): ContactSupportItem? = runBlocking {
        readSupportUrlTemplate()
            ?.takeIf { it.isNotBlank() }
            ?.let { template ->
                val type = ContactSupportType.CLIENT_SUPPORT
                ContactSupportItem(
                    type,
                    null,
                    null,
                    true,
                    null,
                    listOf(
                        ContactSupportItemOption(
                            null,
                            template.processedSupportUrl(),
                            null,
                            null,
                            null,
                            false,
                            type
                        )
                    )
                )
            }
    }

}
