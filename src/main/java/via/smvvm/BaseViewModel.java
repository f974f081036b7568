/*
 * Adds outgoing traffic to the state-following view model: events go to the state machine through
 * sendEvent, and one-off view actions, such as an alert dialog, go to the view through a LiveData
 * it observes. The many event and action methods are aliases that end in sendEvent or
 * sendViewAction. Activity results come in through handleActivityResult, which by default handles
 * none, and clearing the view model removes it from a BaseStateMachine's transition handlers.
 */
package via.smvvm;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import via.smvvm.payload.AlertDialogPayload;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.StateMachine;

/**
 * A state machine view model: it sends events to the machine and view actions ({@link ActionEvent}s) to its view.
 */
public abstract class BaseViewModel<RelevantState extends State> extends BaseStateViewModel<RelevantState> {

    /**
     * Holds only the latest action, so several actions posted before delivery may collapse into
     * the last one.
     */
    private final MutableLiveData<ActionEvent> viewActions = new MutableLiveData<>();

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ActionEvent> getViewActions() {
        return viewActions;
    }

    public void sendViewAction(ActionEvent<?> actionEvent) {
        // setValue may only run on the main thread and delivers at once; from any other thread
        // postValue hands delivery to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            viewActions.setValue(actionEvent);
        } else {
            viewActions.postValue(actionEvent);
        }
    }

    public void sendActionEvent(ActionEvent<?> actionEvent) {
        sendViewAction(actionEvent);
    }

    public void dispatchAction(ActionEvent<?> actionEvent) {
        sendViewAction(actionEvent);
    }

    // region events

    public void sendEvent(Class<? extends Event> eventClass) {
        sendEvent(eventClass, null);
    }

    public void sendEvent(Class<? extends Event> eventClass, Object payload) {
        StateMachine machine = getStateMachine();
        // With no machine set and none created yet, the event is dropped without notice.
        if (machine != null) {
            machine.dispatch(eventClass, payload);
        }
    }

    public void sendEventWithPayload(Class<? extends Event> eventClass, Object payload) {
        sendEvent(eventClass, payload);
    }

    public void sendPayloadEvent(Class<? extends Event> eventClass, Object payload) {
        sendEvent(eventClass, payload);
    }

    public void postEvent(Class<? extends Event> eventClass, Object payload) {
        sendEvent(eventClass, payload);
    }

    public void dispatchEvent(Class<? extends Event> eventClass) {
        sendEvent(eventClass, null);
    }

    public void dispatchEventWithPayload(Class<? extends Event> eventClass, Object payload) {
        sendEvent(eventClass, payload);
    }

    public void transitionToState(Class<? extends Event> eventClass) {
        sendEvent(eventClass, null);
    }

    public void transitionToState(Class<? extends Event> eventClass, Object payload) {
        sendEvent(eventClass, payload);
    }

    // endregion

    // region dialogs

    /**
     * The dialog (a builder the view shows) for the payload.
     */
    public abstract Object createAlertDialog(AlertDialogPayload alertDialogPayload, DialogInterface.OnClickListener onPositiveClickListener,
                                             DialogInterface.OnClickListener onNegativeClickListener);

    public void showAlertDialog(AlertDialogPayload alertDialogPayload, DialogInterface.OnClickListener onPositiveClickListener,
                                DialogInterface.OnClickListener onNegativeClickListener) {
        // The dialog object is built in the view model and travels as the action's payload under
        // the SHOW_ALERT_DIALOG_ACTION key, for the view to show.
        sendViewAction(new ActionEvent<>("SHOW_ALERT_DIALOG_ACTION",
                createAlertDialog(alertDialogPayload, onPositiveClickListener, onNegativeClickListener)));
    }

    // endregion

    // region activity results

    public List<Integer> getHandledRequestCodes() {
        // A new empty list on each call: by default no request codes are handled.
        return new ArrayList<>();
    }

    /**
     * The request codes of the activity results this view model handles.
     */
    public List<Integer> getRequestCodes() {
        return getHandledRequestCodes();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true when the result was consumed; the default onActivityResult returns false
        // for every code.
        return onActivityResult(requestCode, resultCode, data);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // endregion

    @Override
    protected void onCleared() {
        super.onCleared();
        // Unregisters from the machine so that a cleared view model gets no more transitions; a
        // machine of any other type is left as it is.
        StateMachine machine = getStateMachine();
        if (machine instanceof BaseStateMachine) {
            ((BaseStateMachine) machine).removeTransitionHandler(this);
        }
    }
}
