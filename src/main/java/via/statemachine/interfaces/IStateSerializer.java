package via.statemachine.interfaces;

import via.statemachine.State;

/**
 * Writes a state with its payload as text, for the machine's log.
 */
public interface IStateSerializer {
    String serialize(State<?> state);
}
