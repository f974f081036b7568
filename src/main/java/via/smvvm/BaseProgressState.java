package via.smvvm;

import via.statemachine.State;

/**
 * A state that only waits for something to finish; views keep what they show while the machine is in it.
 */
public class BaseProgressState<P> extends State<P> {
}
