/*
 * Gives code that Hilt does not inject a way to fetch PaymentUseCase from the singleton component:
 * fromContext() looks up this entry point on a context and calls getPaymentUseCase().
 */
package via.rider.features.payments.usecase

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import via.rider.ViaRiderApplication

@EntryPoint
@InstallIn(SingletonComponent::class)
interface PaymentUseCaseEntryPoint {

    fun getPaymentUseCase(): PaymentUseCase

    companion object {
        /**
         * Java callers reach it as a static method, but must pass the context, since no overloads
         * are generated for the default.
         */
        @JvmStatic
        fun fromContext(context: Context = ViaRiderApplication.getInstance()): PaymentUseCase {
            return EntryPoints
                .get(context, PaymentUseCaseEntryPoint::class.java)
                .getPaymentUseCase()
        }
    }
}
