/*
 * Gives code that Hilt does not inject a way to fetch PaymentComponent from the singleton
 * component: get() looks up this entry point on a context and calls getPaymentComponent().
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
interface PaymentComponentEntryPoint {

    fun getPaymentComponent(): PaymentComponent

    companion object {
        /**
         * Java callers reach it as a static method, but must pass the context, since no overloads
         * are generated for the default.
         */
        @JvmStatic
        fun get(context: Context = ViaRiderApplication.getInstance()): PaymentComponent {
            return EntryPoints
                .get(context, PaymentComponentEntryPoint::class.java)
                .getPaymentComponent()
        }
    }
}
