package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.statemachine.TripStateMachine;

public final class TripStateMachineFactory implements Factory<TripStateMachine> {
    /**
     * Needs only AppModule; no Context or repository is passed in.
     */
    public static TripStateMachine provideTripStateMachine(AppModule appModule) {
        return Preconditions.d(appModule.provideTripStateMachine());
    }
}
