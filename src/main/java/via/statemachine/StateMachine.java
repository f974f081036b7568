package via.statemachine;

/**
 * A state machine: it holds the current state and a history of the states it went through, and moves on when an
 * event is dispatched to it.
 */
public interface StateMachine {

    State getState();

    boolean isStateInstanceOf(Class<?> stateClass);

    /**
     * The latest state in the history whose class differs from the current state's class, or null.
     */
    State getPreviousDifferentState();

    boolean isPreviousStateClassEquals(Class<?> stateClass);

    <S extends State> S buildState(State.Builder<S> builder);

    /**
     * The latest state in the history that is an instance of the class, or null.
     */
    <S extends State> S getStateInHistoryByClassType(Class<? extends S> stateClass);

    void removeStateFromHistoryByClassType(Class<?> stateClass);

    void savePreviousState(String key, State state);

    State popSavedPreviousStateByKey(String key);

    void removeSavedPreviousStateByKey(String key);

    void dispatch(Event<?> event);

    void dispatch(Event.Builder eventBuilder);

    void dispatch(Class<? extends Event> eventClass);

    void dispatch(Class<? extends Event> eventClass, Object payload);
}
