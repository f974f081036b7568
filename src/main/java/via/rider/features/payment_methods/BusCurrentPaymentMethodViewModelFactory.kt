package via.rider.features.payment_methods

import androidx.lifecycle.ViewModel
import via.rider.ViaRiderApplication
import via.rider.account.data_manager.AccountManager
import via.rider.eventbus.BusProvider
import via.rider.features.payment_methods.mapper.PaymentMethodIconMapper
import via.rider.features.payment_methods.mapper.PaymentMethodLabelResolver
import via.rider.features.payment_methods.mapper.PaymentMethodUiMapper
import via.rider.features.payment_methods.viewmodel.CurrentPaymentMethodViewModel

/** Builds [CurrentPaymentMethodViewModel] on the application's bus, account and resources. */
class BusCurrentPaymentMethodViewModelFactory(
    private val busProvider: BusProvider,
) : CurrentPaymentMethodViewModel.CurrentPaymentMethodViewModelFactory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CurrentPaymentMethodViewModel(
            busProvider,
            AccountManager.getInstance(),
            PaymentMethodUiMapper(PaymentMethodIconMapper(), PaymentMethodLabelResolver(ViaRiderApplication.getInstance2().resources)),
        ) as T
}
