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
            // Resolves through the application's singleton component, so any Context of a
            // Hilt-enabled app gives the same bindings.
            val component = EntryPoints.get(context, BookingFlowComponent::class.java)
            return component
        }
    }
}
