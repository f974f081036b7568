/*
 * Injects three fields of a ViaPassActivity. The constructor keeps one Provider for each
 * dependency. injectMembers pulls one value from each provider and passes it to a static setter
 * that assigns the field directly, with no null check. The setters also work on their own, to set
 * a single field.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.features.payments.providers.PaymentClientsContainer;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;
import via.rider.features.support.SupportEmailSender;

public final class ViaPassActivityMembersInjector implements MembersInjector<ViaPassActivity> {
    private final Provider<ConfirmPaymentUseCase> confirmPaymentUseCaseProvider;
    private final Provider<SupportEmailSender> supportHelperProvider;
    private final Provider<PaymentClientsContainer> paymentProviderProvider;

    /**
     * Stores the providers only. No dependency is created until injectMembers calls get().
     */
    public ViaPassActivityMembersInjector(Provider<ConfirmPaymentUseCase> confirmPaymentUseCaseProvider, Provider<SupportEmailSender> supportHelperProvider, Provider<PaymentClientsContainer> paymentProviderProvider) {
        this.confirmPaymentUseCaseProvider = confirmPaymentUseCaseProvider;
        this.supportHelperProvider = supportHelperProvider;
        this.paymentProviderProvider = paymentProviderProvider;
    }

    @Override
    public void injectMembers(ViaPassActivity instance) {
        // The order is the confirm-payment use case, then the support sender, then the payment
        // clients. Each provider's get() runs once per call.
        injectConfirmPaymentUseCase(instance, confirmPaymentUseCaseProvider.get());
        injectSupportHelper(instance, supportHelperProvider.get());
        injectPaymentProvider(instance, paymentProviderProvider.get());
    }

    public static void injectConfirmPaymentUseCase(ViaPassActivity instance, ConfirmPaymentUseCase confirmPaymentUseCase) {
        instance.confirmPaymentUseCase = confirmPaymentUseCase;
    }

    /**
     * The SupportEmailSender is stored in the field supportEmailSender.
     */
    public static void injectSupportHelper(ViaPassActivity instance, SupportEmailSender supportHelper) {
        instance.supportEmailSender = supportHelper;
    }

    /**
     * The PaymentClientsContainer is stored in the field paymentProvider.
     */
    public static void injectPaymentProvider(ViaPassActivity instance, PaymentClientsContainer paymentProvider) {
        instance.paymentProvider = paymentProvider;
    }

}
