/*
 * Binds the session repository interface to its singleton implementation, so all injectors share
 * one session state.
 */
package via.rider.features.booking_flow.repository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
internal interface BookingFlowSessionModule {
    @Binds
    fun bindBookingFlowSessionRepository(impl: BookingFlowSessionRepositoryImpl): BookingFlowSessionRepository
}
