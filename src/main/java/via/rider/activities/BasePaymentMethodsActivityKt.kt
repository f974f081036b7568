/*
 * Extension functions for the payment-methods screens. One reports a page-impression analytics
 * event from a coroutine. The other builds the editor intent from the current persona, if there is
 * one, and starts the editor for a result.
 */
@file:JvmName("BasePaymentMethodsActivityKt")

package via.rider.activities

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import timber.log.Timber
import via.rider.frontend.entity.person.PersonaType

fun BasePaymentMethodsActivity.reportPageImpressionEvent() {
    // The tracking runs in lifecycleScope, so it is cancelled with the activity. Only
    // IllegalStateException is caught and logged as a warning; any other exception propagates.
    lifecycleScope.launch {
        try {
            eventTracker.track(
                analytics.createAccountAccessEvent(
                    fromScreen,
                    personaInfo
                )
            )
        } catch (ise: IllegalStateException) {
            Timber.w(ise, "Could not report PaymentMethodListImpression event")
        }
    }
}

fun BasePaymentMethodsActivity.launchPaymentMethodEditor() {
    // Both values stay null unless a branch below assigns them, and the editor intent receives
    // them as null.
    var personaId: Long? = null
    var personaType: PersonaType? = null

    when {
        // With no profiles flow or no persona info, only ChangePaymentMethodActivity gets a
        // persona type (SELF_BUSINESS); the persona id stays null.
        profilesFlow == null || personaInfo == null -> {
            if (this is ChangePaymentMethodActivity) {
                personaType = PersonaType.SELF_BUSINESS
            }
        }

        // This branch is reached only when both profilesFlow and personaInfo are non-null.
        personaInfo != null -> {
            personaId = personaInfo!!.personaId
            personaType = personaInfo!!.personaType
        }
    }

    val intent = EditPaymentMethodsActivityKt.buildIntent(
        this,
        fromScreen,
        personaId,
        accountResponse,
        commuterBenefitBins,
        personaType,
    )
    // Request code 4 identifies this editor's result when it comes back to the activity.
    startActivityForResultWithAnimation(intent, 4)
}
