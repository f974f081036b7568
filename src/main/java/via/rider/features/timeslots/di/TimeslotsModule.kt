/*
 * A Hilt module that binds the two timeslot repository interfaces to their implementations. Both
 * receive the account repository, the JWT check and the client details. The methods repository
 * also gets the prescheduling repository, and the timeslots repository gets the sub-service
 * repository.
 */
package via.rider.features.timeslots.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import via.rider.account.AccountRepository
import via.rider.features.authentication.jwt.domain.IsUserJwtAuthenticatedUseCase
import via.rider.features.subservices.repository.SubServiceRepository
import via.rider.features.timeslots.repo.TimeslotMethodsRepository
import via.rider.features.timeslots.repo.TimeslotMethodsRepositoryImpl
import via.rider.features.timeslots.repo.TimeslotsRepository
import via.rider.features.timeslots.repo.TimeslotsRepositoryImpl
import via.rider.repository.PreschedulingTimeslotsRepository
import via.rider.util.ClientUtil

@Module
@InstallIn(SingletonComponent::class)
internal class TimeslotsModule {

    /** One instance: the booking flow, the origin listener and the pickers share the loaded methods. */
    @Singleton
    @Provides
    fun provideTimeslotMethodsRepository(
        accountRepository: AccountRepository,
        jwtAuthUseCase: IsUserJwtAuthenticatedUseCase,
        clientUtil: ClientUtil,
        preschedulingTimeslotsRepository: PreschedulingTimeslotsRepository,
    ): TimeslotMethodsRepository =
        TimeslotMethodsRepositoryImpl(accountRepository, jwtAuthUseCase, clientUtil, preschedulingTimeslotsRepository)

    /**
     * This binding is not scoped, so each injection builds a new TimeslotsRepositoryImpl. That
     * instance holds no state besides its injected dependencies, so separate instances behave the
     * same way.
     */
    @Provides
    fun provideTimeslotsRepository(
        accountRepository: AccountRepository,
        jwtAuthUseCase: IsUserJwtAuthenticatedUseCase,
        clientUtil: ClientUtil,
        subServiceRepository: SubServiceRepository,
    ): TimeslotsRepository = TimeslotsRepositoryImpl(accountRepository, jwtAuthUseCase, clientUtil, subServiceRepository)
}
