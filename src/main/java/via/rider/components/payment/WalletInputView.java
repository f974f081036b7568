package via.rider.components.payment;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * Inline form of the generic wallet: the wallet's dynamic fields (e.g. the wallet account id). The method is
 * always saved as a wallet, whatever type the server listed it under.
 */
public class WalletInputView extends DynamicFieldsPaymentFormView {

    public WalletInputView(@NonNull Context context, @NonNull PaymentMethodInfo paymentMethodInfo) {
        super(context, paymentMethodInfo);
    }

    @Override
    public PaymentMethodInfo getUpdatedPaymentMethodInfo() {
        PaymentMethodInfo updated = super.getUpdatedPaymentMethodInfo();
        updated.setPaymentMethodType(PaymentMethodType.WALLET);
        updated.setPaymentProviderType(getPaymentMethodInfo().getPaymentProviderType());
        return updated;
    }
}
