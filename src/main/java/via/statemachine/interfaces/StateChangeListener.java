package via.statemachine.interfaces;

import via.statemachine.State;

/**
 * Told of every state change of the machine it subscribed to.
 */
public interface StateChangeListener {
    void onStateChanged(State newState, State previousState);
}
