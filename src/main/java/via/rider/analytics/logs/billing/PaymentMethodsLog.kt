/*
 * Builds the payment-screen events on a shared abstract base. The base init fills the shown
 * methods, profile type and entry screen, and each subclass then adds its own keys and event name.
 * Base init blocks run before subclass ones, so subclass keys are added on top of the common
 * three. Two of the subclasses also call putPaymentMethod to describe the chosen method. All of
 * them use ANALYTICS consent and name the Mixpanel and Braze providers.
 */
package via.rider.analytics.logs.billing

import android.text.TextUtils
import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.utils.AnalyticsUtils
import via.rider.frontend.entity.payment.PaymentMethodInfo
import via.sdk.consentmanager.ConsentType

/**
 * The payment screen's events: the methods offered, the profile and the screen it was opened from.
 */
abstract class PaymentMethodsLog(
    payments: List<PaymentMethodInfo>?,
    accessFromScreen: AccessFromScreenEnum,
) : BaseAnalyticsEvent(setOf(ConsentType.ANALYTICS), setOf(AnalyticsProviderType.Mixpanel, AnalyticsProviderType.Braze)) {

    init {
        // TextUtils.join puts ", " between items, so two names "A" and "B" are sent as "A, B".
        parameters["shown_payment_methods"] = TextUtils.join(", ", AnalyticsUtils.getShownPaymentMethods(payments))
        // The profile type comes from AnalyticsUtils rather than from a constructor argument.
        parameters["profile_type"] = AnalyticsUtils.getProfileType()
        parameters["access_from_screen"] = accessFromScreen.value
    }

    /**
     * Subclasses call this from their init blocks. A null paymentMethod makes all three ?. chains
     * yield null, so pm_type, display_name and payment_method_config_id are all affected together.
     */
    protected fun putPaymentMethod(paymentMethod: PaymentMethodInfo?, isScanCardUsed: Boolean) {
        parameters["pm_type"] = stringOrNull(paymentMethod?.paymentMethodType?.serverName)
        parameters["display_name"] = stringOrNull(paymentMethod?.name)
        parameters["payment_method_config_id"] = stringOrNull(paymentMethod?.configId)
        parameters["InputMethod"] = if (isScanCardUsed) "scanCard" else "type"
    }
}

class PaymentMethodsLoadedLog(
    hasZipRequiredCard: Boolean,
    accountId: Long?,
    payments: List<PaymentMethodInfo>?,
    accessFromScreen: AccessFromScreenEnum,
) : PaymentMethodsLog(payments, accessFromScreen) {
    override val name = "payment_methods_loaded"

    init {
        parameters["zip_code_enforce"] = if (hasZipRequiredCard) "Yes" else "No"
        // A null accountId is sent as the text "null", because toString() on a nullable Long gives
        // that.
        parameters["account_id"] = accountId.toString()
    }
}

class PaymentMethodSelectedLog(
    origin: String?,
    payments: List<PaymentMethodInfo>?,
    paymentMethod: PaymentMethodInfo?,
    isScanCardUsed: Boolean,
    accessFromScreen: AccessFromScreenEnum,
    isActive: Boolean,
    selectedOptionWithinPaymentMethod: String?,
) : PaymentMethodsLog(payments, accessFromScreen) {
    override val name = "payment_method_selected"

    init {
        // Runs after the base init, so the chosen method's keys join the three common ones.
        putPaymentMethod(paymentMethod, isScanCardUsed)
        parameters["origin"] = stringOrNull(origin)
        parameters["is_active"] = if (isActive) "Yes" else "No"
        parameters["selected_option"] = stringOrNull(selectedOptionWithinPaymentMethod)
    }
}

class CreditCardBillingLog(
    origin: String?,
    payments: List<PaymentMethodInfo>?,
    paymentMethod: PaymentMethodInfo?,
    isScanCardUsed: Boolean,
    accessFromScreen: AccessFromScreenEnum,
    isZipCodeEnforced: Boolean,
    zipCode: String?,
) : PaymentMethodsLog(payments, accessFromScreen) {
    /**
     * Sent as credit_card_validation, a name unrelated to the class name.
     */
    override val name = "credit_card_validation"

    init {
        putPaymentMethod(paymentMethod, isScanCardUsed)
        parameters["origin"] = stringOrNull(origin)
        parameters["zip_code_enforce"] = if (isZipCodeEnforced) "Yes" else "No"
        parameters["zip_code_string"] = stringOrNull(zipCode)
    }
}
