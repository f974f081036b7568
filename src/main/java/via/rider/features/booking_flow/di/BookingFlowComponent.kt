package via.rider.features.booking_flow.di

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.EntryPoints
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlin.jvm.JvmStatic
import via.rider.features.booking_flow.BookingFlowErrorHandler

/**
 * Lets code that Hilt does not inject fetch the singleton-scoped bindings, such as the error
 * handler.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface BookingFlowComponent {

    fun getErrorHandler(): BookingFlowErrorHandler

    companion object {
        /**
         * Lets Java callers use this as a static method on BookingFlowComponent.
         */
        @JvmStatic
        fun getBookingFlowComponent(context: Context): BookingFlowComponent {
            // Resolves through the activity's component, which implements this interface, so the
            // context must be the Hilt activity itself, not the application or a view's context.
            val component = EntryPoints.get(context, BookingFlowComponent::class.java)
            return component
        }
    }
}
