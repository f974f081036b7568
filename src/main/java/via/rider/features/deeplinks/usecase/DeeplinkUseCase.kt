package via.rider.features.deeplinks.usecase

import via.rider.features.deeplinks.repository.DeeplinkRepository
import via.rider.model.ProposalDeeplinkWrapper

/** Hands a resolved proposal deep link to the booking flow (origin, destination, passengers and time). */
class DeeplinkUseCase(private val deeplinkRepository: DeeplinkRepository) {
    fun configure(resolvedDeeplink: ProposalDeeplinkWrapper) = deeplinkRepository.save(resolvedDeeplink)
}
