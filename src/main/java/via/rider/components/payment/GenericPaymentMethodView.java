package via.rider.components.payment;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentMethodInfo;

/**
 * Inline form of a generic payment method (and of wallets other than the generic wallet): one input per
 * dynamic field the server sent with the method.
 */
public class GenericPaymentMethodView extends DynamicFieldsPaymentFormView {

    public GenericPaymentMethodView(@NonNull Context context, @NonNull PaymentMethodInfo paymentMethodInfo) {
        super(context, paymentMethodInfo);
    }
}
