package via.rider;

import dagger.internal.i;

import via.rider.features.accept_proposals.usecase.GetProposalOptionUseCase;
import via.rider.features.history.GetHistoryEventLogoInfoUseCase;

public final class HistoryEventLogoInfoUseCaseFactory implements dagger.internal.e<GetHistoryEventLogoInfoUseCase> {
   /**
    * Needs only GetProposalOptionUseCase. The module method name adds a Get prefix that this
    * method lacks.
    */
   public static GetHistoryEventLogoInfoUseCase provideHistoryEventLogoInfoUseCase(AppModule instance, GetProposalOptionUseCase getProposalOptionUseCase) {
       return i.d(instance.provideGetHistoryEventLogoInfoUseCase(getProposalOptionUseCase));    
   }
}
