/*
 * Builds the intent that opens SpreadTheLoveActivity, passing the free-rides flag from the local
 * rider configuration and, only when that flag is on, the promo code from the stored share
 * response.
 */
package via.rider.features.share

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.internal.StabilityInferred
import javax.inject.Inject
import via.rider.repository.LocalRiderConfigurationRepository
import via.rider.repository.ShareConfigurationRepository

/**
 * Builder for creating [SpreadTheLoveActivity] intents.
 *
 */
@StabilityInferred(parameters = 0)
class ShareIntentBuilder @Inject constructor(
    private val localConfigRepository: LocalRiderConfigurationRepository,
    private val shareConfigRepository: ShareConfigurationRepository,
) {
    /**
     * Creates an intent to launch [SpreadTheLoveActivity].
     *
     * @param context Android context
     * @return Intent for sharing the app
     */
    fun buildShareIntent(context: Context): Intent {
        val isFreeRidesEnabled = localConfigRepository.isFreeRidesEnabled()
        // With free rides off the promo code is always null, so newIntent adds no promo extra;
        // with it on, a missing sharing response also gives null.
        val promoCode = if (isFreeRidesEnabled) {
            shareConfigRepository.sharingResponse?.promoCode
        } else {
            null
        }

        return SpreadTheLoveActivity.newIntent(
            context,
            promoCode,
            isFreeRidesEnabled,
        )
    }
}
