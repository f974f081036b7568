package via.statemachine.interfaces;

import via.statemachine.State;

/**
 * Told of the changes that enter, change within or leave the states it observes.
 */
public interface SpecificStateChangeListener {

    enum StateChangeType {
        STATE_ENTERED,
        STATE_CHANGED,
        STATE_EXITED
    }

    boolean isObservedState(State<?> state);

    void onStateChanged(State<?> newState, State<?> previousState, StateChangeType stateChangeType);
}
