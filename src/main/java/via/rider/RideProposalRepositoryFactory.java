package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.repository.RideProposalRepository;

public final class RideProposalRepositoryFactory implements Factory<RideProposalRepository> {
    /**
     * Static and stateless: every call goes straight to AppModule with the given Context.
     */
    public static RideProposalRepository provideRideProposalRepository(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideRideProposalRepository(context));
    }
}
