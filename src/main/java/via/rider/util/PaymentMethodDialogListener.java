/*
 * Sends the payment details reported back after the web payment flow to the server as a new
 * payment method for the persona fixed at construction. The add-payment flow in DialogUtils
 * registers an instance with the ServiceLocator before opening the web payment screen, and
 * BillingViewModel handles the request's success or error.
 */
package via.rider.util;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import via.rider.activities.RiderActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.request.PaymentMethodInitRequest;
import via.rider.interfaces.MapActionListener;
import via.rider.model.viewModel.BillingViewModel;

class PaymentMethodDialogListener implements MapActionListener {
    final PersonaInfo personaInfo;

    PaymentMethodDialogListener(PersonaInfo personaInfo) {
        this.personaInfo = personaInfo;
    }

    @Override
    public void showLocationPicker(RiderActivity activity, String value, String paymentType, boolean userChanged, View parent, String source) {
        // The type string is mapped through PaymentMethodType.forValue, while the value goes into
        // the request unchanged.
        PaymentMethodForInit paymentMethod = new PaymentMethodForInit(PaymentMethodType.forValue(paymentType), value);
        // The provider is scoped to the activity, so the success and error callbacks reach the
        // activity's own BillingViewModel.
        BillingViewModel viewModel = new ViewModelProvider(activity).get(BillingViewModel.class);

        new PaymentMethodInitRequest(
                activity.getCredentials(),
                activity.getCityId(),
                activity.getClientDetails(),
                paymentMethod,
                personaInfo.getPersonaId(),
                response -> viewModel.handleCardSaveSuccess(activity, response, false, null, source, true, AccessFromScreenEnum.NotAvailable),
                error -> viewModel.handlePaymentError(activity, error, paymentMethod, null, parent, source, AccessFromScreenEnum.NotAvailable)
        ).send();
    }

    /**
     * Nothing has been sent at this point, so there is nothing to undo.
     */
    @Override
    public void onCancel() {

    }
}
