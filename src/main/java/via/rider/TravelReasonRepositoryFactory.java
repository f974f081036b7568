package via.rider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.repository.TravelReasonRepository;

public final class TravelReasonRepositoryFactory implements Factory<TravelReasonRepository> {
    /**
     * Stateless: the Context goes straight to AppModule, which builds the travel reason
     * repository.
     */
    public static TravelReasonRepository provideTravelReasonRepository(AppModule appModule, Context context) {
        return Preconditions.d(appModule.provideTravelReasonRepository(context));
    }
}
