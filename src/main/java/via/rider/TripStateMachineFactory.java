/*
 * Supplies TripStateMachine from AppModule.provideTripStateMachine, which takes no arguments, so
 * the factory keeps only the module.
 */
package via.rider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import via.rider.statemachine.TripStateMachine;

public final class TripStateMachineFactory implements Factory<TripStateMachine> {
    private final AppModule appModule;

    public TripStateMachineFactory(AppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public TripStateMachine get() {
        return provideTripStateMachine(appModule);
    }

    public static TripStateMachine provideTripStateMachine(AppModule appModule) {
        // Throws NullPointerException if the module returns null, so no consumer receives a null
        // state machine.
        return Preconditions.checkNotNullFromProvides(appModule.provideTripStateMachine());
    }
}
