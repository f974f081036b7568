package via.statemachine;

/**
 * Anything that carries a payload: events and view actions.
 */
public interface TypeAndPayload<P> {
    P getPayload();
}
