package via.rider.features.payment_methods;

import via.rider.account.data_manager.AccountManager;
import via.rider.features.payments.repository.PaymentRepository;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;
import via.rider.features.payments.usecase.ThreeDsRequirementUseCase;

/**
 * Builds ConfirmPaymentUseCase through the static PaymentMethodsModule.Providers.INSTANCE, so
 * unlike PaymentUseCaseFactory it needs no module instance.
 */
public final class ConfirmPaymentUseCaseFactory implements dagger.internal.e<ConfirmPaymentUseCase> {
  public static ConfirmPaymentUseCase provideConfirmPaymentUseCase(
      AccountManager accountManager, ThreeDsRequirementUseCase is3DsEnabledUseCase,
      PaymentRepository paymentRepository) {
    return dagger.internal.i.d(PaymentMethodsModule.Providers.INSTANCE.provideConfirmPaymentUseCase(accountManager, is3DsEnabledUseCase, paymentRepository));
  }
}
