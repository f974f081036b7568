/*
 * Exposes the ConfirmPaymentUseCase binding to code that Hilt does not inject, through a static
 * lookup of this entry point on the application's singleton component.
 */
package via.rider.features.payment_methods

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.features.payments.usecase.ConfirmPaymentUseCase

@EntryPoint
@InstallIn(SingletonComponent::class)
interface PaymentMethodsComponent {
    fun getConfirmPaymentUseCase(): ConfirmPaymentUseCase

    companion object {
        @JvmStatic
        fun getPaymentMethodsComponent(context: Context): PaymentMethodsComponent {
            // The application context is used because the singleton component belongs to the
            // application, so any Context the caller passes resolves to the same component.
            val applicationContext = context.applicationContext
            return EntryPoints.get(
                applicationContext,
                PaymentMethodsComponent::class.java
            )
        }
    }
}
