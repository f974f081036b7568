package via.smvvm.transitions;

/**
 * An animation a view runs when the state machine moves between two states.
 */
public interface Transition {
    void start();
}
