package via.rider.activities

import kotlinx.coroutines.flow.FlowCollector
import via.rider.features.payments.models.AddPaymentMethodResult
import via.rider.features.payments.models.EditPaymentMethodResult
import via.rider.features.payments.models.LegacyAddClickEvent
import via.rider.features.payments.models.LegacyEditClickEvent
import via.rider.frontend.entity.payment.PaymentMethodInfo

/** Hands each added payment method to the screen, which reports it and finishes. */
class AddPaymentMethodSuccessCollector(private val activity: EditPaymentMethodsActivity) : FlowCollector<AddPaymentMethodResult?> {
    override suspend fun emit(value: AddPaymentMethodResult?) {
        value ?: return
        activity.onAddCardSuccess(value.response, value.lastFour, value.paymentMethodForInit, value.paymentMethodInfo)
    }
}

/** Hands each edited payment method to the screen, which reports it and finishes. */
class EditPaymentMethodSuccessCollector(private val activity: EditPaymentMethodsActivity) : FlowCollector<EditPaymentMethodResult?> {
    override suspend fun emit(value: EditPaymentMethodResult?) {
        value ?: return
        activity.onSaveCardSuccess(value.response, value.paymentMethodForInit, value.paymentMethodInfo)
    }
}

/** Shows the payment methods the rider can add once they are loaded. */
class AvailablePaymentsMethodsCollector(private val activity: EditPaymentMethodsActivity) : FlowCollector<List<PaymentMethodInfo>?> {
    override suspend fun emit(value: List<PaymentMethodInfo>?) {
        value ?: return
        activity.onPaymentMethodsLoaded(value, null)
    }
}

/** Logs the card validation of a new payment method when its save is clicked. */
class AddClickCollector(private val activity: EditPaymentMethodsActivity) : FlowCollector<LegacyAddClickEvent?> {
    override suspend fun emit(value: LegacyAddClickEvent?) {
        value ?: return
        activity.trackCardValidation(value.paymentMethodInfo, value.isZipCodeEnforced, value.zipCodeString)
    }
}

/** Logs the card validation of an edited card when its save is clicked. */
class EditClickCollector(private val activity: EditPaymentMethodsActivity) : FlowCollector<LegacyEditClickEvent?> {
    override suspend fun emit(value: LegacyEditClickEvent?) {
        value ?: return
        activity.trackCardValidation(value.paymentMethodInfo, value.creditCard)
    }
}
