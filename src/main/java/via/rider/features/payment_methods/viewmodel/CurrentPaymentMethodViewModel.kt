package via.rider.features.payment_methods.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import via.rider.account.data_manager.AccountManager
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.eventbus.BusProvider
import via.rider.eventbus.event.PaymentMethodClickEvent
import via.rider.features.payment_methods.mapper.PaymentMethodUiMapper
import via.rider.features.payment_methods.model.PaymentMethodUiModel
import via.rider.util.ProfileUtils

/**
 * The active payment method of the rider's profile as the payment chips show it; follows every change of
 * the account. Opening the payment methods is asked of the screen that hosts them through the bus.
 */
@HiltViewModel
class CurrentPaymentMethodViewModel @Inject constructor(
    private val busProvider: BusProvider,
    accountManager: AccountManager,
    private val paymentMethodUiMapper: PaymentMethodUiMapper,
) : ViewModel() {

    val currentPaymentMethod: StateFlow<PaymentMethodUiModel?> = accountManager.accountFlow
        .map { activePaymentMethod() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, activePaymentMethod())

    val paymentMethod: StateFlow<PaymentMethodUiModel?> get() = currentPaymentMethod

    private val currentPaymentMethodLiveData by lazy { currentPaymentMethod.asLiveData() }

    private fun activePaymentMethod(): PaymentMethodUiModel? =
        ProfileUtils.getActivePaymentMethod()?.let { paymentMethodUiMapper.map(it) }

    fun currentPaymentMethod(): LiveData<PaymentMethodUiModel?> = currentPaymentMethodLiveData

    fun openPaymentMethods(accessFromScreen: AccessFromScreenEnum) {
        busProvider.post(PaymentMethodClickEvent(accessFromScreen))
    }

    /** Builds the view model outside Hilt's own factory. */
    interface CurrentPaymentMethodViewModelFactory : ViewModelProvider.Factory

    companion object {
        /** The instance shared by everything shown in [activity]. */
        @JvmStatic
        fun get(activity: FragmentActivity): CurrentPaymentMethodViewModel =
            ViewModelProvider(activity)[CurrentPaymentMethodViewModel::class.java]
    }
}
