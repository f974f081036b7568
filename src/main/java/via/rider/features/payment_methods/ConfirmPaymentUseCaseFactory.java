/*
 * Provides ConfirmPaymentUseCase to Dagger from an account manager, a ThreeDsRequirementUseCase
 * and a payment repository. No module instance is held: the static helper calls
 * provideConfirmPaymentUseCase on PaymentMethodsModule.Providers.INSTANCE, a single shared object,
 * and throws NullPointerException if it returns null.
 */
package via.rider.features.payment_methods;

import javax.inject.Provider;
import via.rider.account.data_manager.AccountManager;
import via.rider.features.payments.repository.PaymentRepository;
import via.rider.features.payments.usecase.ConfirmPaymentUseCase;
import via.rider.features.payments.usecase.ThreeDsRequirementUseCase;

public final class ConfirmPaymentUseCaseFactory implements dagger.internal.Factory<ConfirmPaymentUseCase> {
  private final Provider<AccountManager> accountManagerProvider;
  /**
   * The is3DsEnabled prefix aside, this provider yields a ThreeDsRequirementUseCase.
   */
  private final Provider<ThreeDsRequirementUseCase> is3DsEnabledUseCaseProvider;
  private final Provider<PaymentRepository> paymentRepositoryProvider;

  public ConfirmPaymentUseCaseFactory(Provider<AccountManager> accountManagerProvider, Provider<ThreeDsRequirementUseCase> is3DsEnabledUseCaseProvider, Provider<PaymentRepository> paymentRepositoryProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.is3DsEnabledUseCaseProvider = is3DsEnabledUseCaseProvider;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
  }

  @Override
  public ConfirmPaymentUseCase get() {
    // Each call resolves the three providers again, in the order the module method takes them, so
    // the factory itself carries no state beyond the providers.
    return provideConfirmPaymentUseCase(accountManagerProvider.get(), is3DsEnabledUseCaseProvider.get(), paymentRepositoryProvider.get());
  }

  public static ConfirmPaymentUseCase provideConfirmPaymentUseCase(
      AccountManager accountManager, ThreeDsRequirementUseCase is3DsEnabledUseCase,
      PaymentRepository paymentRepository) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(PaymentMethodsModule.Providers.INSTANCE.provideConfirmPaymentUseCase(accountManager, is3DsEnabledUseCase, paymentRepository));
  }
}
