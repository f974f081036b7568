package via.smvvm;

import androidx.annotation.NonNull;

import via.statemachine.TypeAndPayload;

/**
 * A view action a view model sends to its view: a type name and a payload, handled once.
 */
public class ActionEvent<P> implements TypeAndPayload<P> {

    private final String type;
    private final P payload;
    private boolean handled;

    public ActionEvent(String type) {
        this(type, null);
    }

    public ActionEvent(String type, P payload) {
        this.type = type;
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public String actionName() {
        return type;
    }

    @Override
    public P getPayload() {
        return payload;
    }

    public P payload() {
        return payload;
    }

    public boolean isHandled() {
        return handled;
    }

    public void markHandled() {
        handled = true;
    }

    /**
     * The payload the first time, null once the action was handled.
     */
    public P consume() {
        if (handled) {
            return null;
        }
        handled = true;
        return payload;
    }

    @NonNull
    @Override
    public String toString() {
        return "ActionEvent(" + type + ", " + payload + ")";
    }
}
