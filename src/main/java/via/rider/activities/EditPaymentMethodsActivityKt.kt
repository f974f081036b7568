/*
 * Hosts the screen for adding or editing a rider's payment methods and wires its view model's
 * flows to the UI. Callers start it through the companion's intent builders, which pack the
 * profile, persona, account, entry screen, card to edit and card BINs into extras. In onCreate,
 * each listen function launches its own lifecycleScope coroutine that collects one view model
 * flow. Collectors for success, clicks and available methods are separate classes built with this
 * activity. The error and progress collectors here re-enable save buttons, toggle the progress
 * layout and pass failures to the injected error-handling use case.
 */
package via.rider.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import via.rider.account.data_manager.AccountManager
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.common.accessibility.interactors.LoadingAccessibilityAnnouncer
import via.rider.features.payments.models.PaymentMethodKey
import via.rider.features.payments.usecase.AddPaymentMethodErrorHandlingUseCase
import via.rider.frontend.entity.payment.PaymentMethodDetails
import via.rider.frontend.entity.person.PersonaType
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.utils.KeyboardUtils

@AndroidEntryPoint
class EditPaymentMethodsActivityKt : HiltEditPaymentMethodsActivity() {

    companion object {
        /**
         * Thin Java-friendly entry point that maps profileId onto buildIntent's personaId and
         * leaves the account, BINs and persona type at buildIntent's defaults.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            accessFromScreenEnum: AccessFromScreenEnum?,
            profileId: Long?,
        ): Intent {
            return buildIntent(context, accessFromScreenEnum, profileId)
        }

        /**
         * When accountResponse is omitted, the default reads the current account from
         * AccountManager at each call, not once. The extras use EditPaymentMethodsActivity key
         * names, so a receiver reading those keys finds the values here.
         */
        @JvmStatic
        fun buildIntent(
            context: Context,
            accessFromScreenEnum: AccessFromScreenEnum? = AccessFromScreenEnum.Billing,
            personaId: Long? = null,
            accountResponse: GetAccountResponse? = AccountManager.getInstance().getData().accountResponse,
            ccBins: List<String>? = null,
            personaType: PersonaType? = null,
        ): Intent {
            val intent = Intent(context, EditPaymentMethodsActivityKt::class.java)
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", personaId)
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", accountResponse)
            intent.putExtra(
                "via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN",
                accessFromScreenEnum
            )
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", personaType)
            // Null and empty BIN lists both leave the extra absent. Otherwise the list is copied
            // into an ArrayList because putStringArrayListExtra takes only that type.
            if (!ccBins.isNullOrEmpty()) {
                intent.putStringArrayListExtra(
                    "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS",
                    ArrayList(ccBins)
                )
            }
            return intent
        }

        /**
         * Variant for editing one existing method. It writes the card-to-edit extra but no profile
         * id or persona type, and it does not default accountResponse, so a null argument is
         * passed through as given.
         */
        @JvmStatic
        fun createIntentForPaymentMethod(
            context: Context,
            paymentMethodDetails: PaymentMethodDetails,
            accessFromScreenEnum: AccessFromScreenEnum?,
            accountResponse: GetAccountResponse?,
            ccBins: List<String>?,
        ): Intent {
            val intent = Intent(context, EditPaymentMethodsActivityKt::class.java)
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE", accountResponse)
            intent.putExtra(
                "via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN",
                accessFromScreenEnum
            )
            intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT", paymentMethodDetails)
            if (!ccBins.isNullOrEmpty()) {
                intent.putStringArrayListExtra(
                    "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS",
                    ArrayList(ccBins)
                )
            }
            return intent
        }
    }

    /**
     * Every listener starts a coroutine in lifecycleScope, so all collection stops when the
     * activity is destroyed. Each is launched separately because collect suspends and would block
     * any later listener in the same coroutine.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listenToAvailablePaymentsMethods()
        listenToAddPaymentMethodSuccess()
        listenToAddPaymentMethodError()
        listenToEditPaymentMethodSuccess()
        listenToEditPaymentMethodError()
        listenToPaymentsErrors(this)
        listenToKeyboardEvent()
        listenToProgressVisibility()
        listenToAddClickEvent()
        listenToEditClickEvent()
    }

    private fun listenToAddPaymentMethodSuccess() {
        lifecycleScope.launch {
            addPaymentMethodViewModel.creditCardAdded.collect(AddPaymentMethodSuccessCollector(this@EditPaymentMethodsActivityKt))
        }
    }

    private fun listenToAddPaymentMethodError() {
        lifecycleScope.launch {
            // Null emissions are skipped. After reporting the failure, the save button for that
            // method identifier is enabled again so the rider can resubmit.
            addPaymentMethodViewModel.addPaymentErrors.collect { error ->
                error?.let {
                    onAddCardError(
                        error.error,
                        error.lastFour,
                        error.paymentMethodForInit,
                        error.paymentMethodInfo
                    )
                    paymentMethodsView.setSaveButtonEnabledFor(error.paymentMethodIdentifier, true)
                }
            }
        }
    }

    private fun listenToEditPaymentMethodSuccess() {
        lifecycleScope.launch {
            addPaymentMethodViewModel.paymentEdited.collect(EditPaymentMethodSuccessCollector(this@EditPaymentMethodsActivityKt))
        }
    }

    private fun listenToEditPaymentMethodError() {
        lifecycleScope.launch {
            // Same pattern as the add-error listener, but only the error itself is reported to
            // onEditCardError.
            addPaymentMethodViewModel.paymentEditFailed.collect { error ->
                error?.let {
                    onEditCardError(error.error)
                    paymentMethodsView.setSaveButtonEnabledFor(error.paymentMethodIdentifier, true)
                }
            }
        }
    }

    private fun listenToAvailablePaymentsMethods() {
        lifecycleScope.launch {
            addPaymentMethodViewModel.availablePaymentMethods.collect(AvailablePaymentsMethodsCollector(this@EditPaymentMethodsActivityKt))
        }
    }

    private fun listenToKeyboardEvent() {
        lifecycleScope.launch {
            // A true value hides the soft keyboard and then calls hideProcessing on the view
            // model, so the flag is cleared right after it is handled.
            addPaymentMethodViewModel.processingVisible.collect {
                if (it) {
                    KeyboardUtils.hideKeyboard(this@EditPaymentMethodsActivityKt)
                    addPaymentMethodViewModel.hideProcessing()
                }
            }
        }
    }

    private fun listenToProgressVisibility() {
        lifecycleScope.launch {
            addPaymentMethodViewModel.progressVisible.collect {
                // The progress layout is shown or hidden, and the same state is announced for
                // accessibility so screen-reader users hear the loading change.
                progressLayout?.visibility = if (it) View.VISIBLE else View.GONE
                announceLoadingStateAccessibilityInteractor.announceLoading(
                    progressLayout as View,
                    isVisible = it
                )
            }
        }
    }

    private fun listenToAddClickEvent() {
        lifecycleScope.launch {
            addPaymentMethodViewModel.selectedPaymentMethod.collect(AddClickCollector(this@EditPaymentMethodsActivityKt))
        }
    }

    private fun listenToEditClickEvent() {
        lifecycleScope.launch {
            addPaymentMethodViewModel.creditCardEdit.collect(EditClickCollector(this@EditPaymentMethodsActivityKt))
        }
    }

    /**
     * Takes the activity explicitly so the use case receives it as its context. The pair's first
     * item picks the save button to re-enable, which happens even when no throwable is present.
     * Only a non-null throwable makes buttons clickable again and triggers error handling as the
     * AddEdit screen.
     */
    private fun listenToPaymentsErrors(activity: RiderActivity) {
        lifecycleScope.launch {
            addPaymentMethodViewModel.paymentError.collect(object :
                FlowCollector<Pair<PaymentMethodKey?, Throwable?>> {
                override suspend fun emit(value: Pair<PaymentMethodKey?, Throwable?>) {
                    paymentMethodsView.setSaveButtonEnabledFor(value.first, true)
                    value.second?.let {
                        paymentMethodsView.setSaveButtonClickable(true)

                        addPaymentMethodErrorHandlingUseCase.handleError(
                            it,
                            activity,
                            AddPaymentMethodErrorHandlingUseCase.AddPaymentFromScreen.AddEdit
                        )
                    }

                }

            })
        }
    }

    /**
     * Injected by Hilt and used only inside the payment-error collector started from onCreate.
     */
    @Inject
    lateinit var addPaymentMethodErrorHandlingUseCase: AddPaymentMethodErrorHandlingUseCase

    /**
     * Injected by Hilt and used by the progress listener to voice loading changes.
     */
    @Inject
    lateinit var announceLoadingStateAccessibilityInteractor: LoadingAccessibilityAnnouncer
}
