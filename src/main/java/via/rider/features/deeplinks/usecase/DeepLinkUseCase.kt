package via.rider.features.deeplinks.usecase

import android.content.Intent
import javax.inject.Inject
import via.rider.model.ProposalDeeplink
import via.rider.util.DeeplinkUtil

/**
 * Reads a booking proposal out of an incoming intent: only a "proposal" deeplink URI gives one,
 * any other intent (no data, or another page) gives null.
 */
class DeepLinkUseCase @Inject constructor() {

    fun parse(intent: Intent?): ProposalDeeplink? {
        val uri = intent?.data ?: return null
        if (!DeeplinkUtil.matchesPathOrAuthority(uri, "proposal")) {
            return null
        }
        return ProposalDeeplink(uri)
    }
}
