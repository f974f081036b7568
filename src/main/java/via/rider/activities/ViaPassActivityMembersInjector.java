package via.rider.activities;

import dagger.b;

import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;
import via.rider.features.support.SupportEmailSender;

/**
 * Static setters that write each dependency straight into a ViaPassActivity field. Parameter and
 * field names differ, e.g. supportHelper is stored in supportEmailSender.
 */
public final class ViaPassActivityMembersInjector implements b<ViaPassActivity> {

    public static void injectConfirmPaymentUseCase(ViaPassActivity instance, ConfirmPaymentUseCase confirmPaymentUseCase) {
        instance.confirmPaymentUseCase = confirmPaymentUseCase;
    }

    public static void injectSupportHelper(ViaPassActivity instance, SupportEmailSender supportHelper) {
        instance.supportEmailSender = supportHelper;
    }

    public static void injectPaymentProvider(ViaPassActivity instance, PaymentClientsContainer paymentProvider) {
        instance.paymentProvider = paymentProvider;
    }

}
