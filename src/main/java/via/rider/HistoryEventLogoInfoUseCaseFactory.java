/*
 * Builds the GetHistoryEventLogoInfoUseCase from a GetProposalOptionUseCase fetched on every
 * get(), which it passes to AppModule.provideGetHistoryEventLogoInfoUseCase. The static method is
 * the only path to the module and its null check, which throws NullPointerException on a null
 * return.
 */
package via.rider;

import dagger.internal.Preconditions;

import javax.inject.Provider;
import via.rider.features.accept_proposals.usecase.GetProposalOptionUseCase;
import via.rider.features.history.GetHistoryEventLogoInfoUseCase;

public final class HistoryEventLogoInfoUseCaseFactory implements dagger.internal.Factory<GetHistoryEventLogoInfoUseCase> {
   private final AppModule instance;
   /**
    * Resolved only inside get(), so building this factory does not build the proposal-option use
    * case.
    */
   private final Provider<GetProposalOptionUseCase> getProposalOptionUseCaseProvider;

   public HistoryEventLogoInfoUseCaseFactory(AppModule instance, Provider<GetProposalOptionUseCase> getProposalOptionUseCaseProvider) {
      this.instance = instance;
      this.getProposalOptionUseCaseProvider = getProposalOptionUseCaseProvider;
   }

   @Override
   public GetHistoryEventLogoInfoUseCase get() {
      return provideHistoryEventLogoInfoUseCase(instance, getProposalOptionUseCaseProvider.get());
   }

   public static GetHistoryEventLogoInfoUseCase provideHistoryEventLogoInfoUseCase(AppModule instance, GetProposalOptionUseCase getProposalOptionUseCase) {
       return Preconditions.checkNotNullFromProvides(instance.provideGetHistoryEventLogoInfoUseCase(getProposalOptionUseCase));    
   }
}
