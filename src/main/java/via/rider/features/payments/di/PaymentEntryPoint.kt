/*
 * Lets code outside Hilt injection fetch the activity-scoped PaymentClientsContainer.
 */
package via.rider.features.payments.di

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import via.rider.features.payments.providers.PaymentClientsContainer

@EntryPoint
@InstallIn(ActivityComponent::class)
interface PaymentEntryPoint {
    fun getPaymentProviders(): PaymentClientsContainer

    companion object {
        @JvmStatic
        fun getEntryPoint(context: Context): PaymentEntryPoint = EntryPoints.get(context, PaymentEntryPoint::class.java)
    }
}
