package via.smvvm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.AndroidViewModel;

import java.util.List;

import kotlin.jvm.functions.Function1;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.interfaces.SpecificStateChangeListener;
import via.statemachine.utils.TypeResolver;

/**
 * A view model that follows the states of its relevant class (its type argument) of a state machine, and reads
 * values from the current state. Layouts bound to it observe it: every state change tells them to read all its
 * values again.
 */
public abstract class BaseStateViewModel<RelevantState extends State> extends AndroidViewModel implements SpecificStateChangeListener, Observable {

    private final PropertyChangeRegistry bindingCallbacks = new PropertyChangeRegistry();
    private StateMachine stateMachine;
    private State<?> previousState;

    public BaseStateViewModel(@NonNull Application application) {
        super(application);
    }

    void setStateMachine(StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    public StateMachine getStateMachine() {
        return stateMachine != null ? stateMachine : BaseStateMachine.getLastCreated();
    }

    public StateMachine getEventDispatcher() {
        return getStateMachine();
    }

    public StateMachine eventDispatcher() {
        return getStateMachine();
    }

    /**
     * The class of the states this view model follows.
     */
    public Class<?> getRelevantStateClass() {
        if (this instanceof StateMachineDelegate) {
            Class<?> type = ((StateMachineDelegate) this).getType();
            if (type != State.class) {
                return type;
            }
        }
        return TypeResolver.resolveTypeArgument(getClass(), BaseStateViewModel.class, 0);
    }

    @Override
    public boolean isObservedState(State<?> state) {
        if (getRelevantStateClass().isInstance(state)) {
            return true;
        }
        if (this instanceof StateMachineDelegate) {
            StateMachineDelegate delegate = (StateMachineDelegate) this;
            for (List<? extends Class<?>> classes : java.util.Arrays.asList(delegate.getAllowedStateClasses(),
                    delegate.getObservedStates(), delegate.getErrorStates())) {
                for (Class<?> c : classes) {
                    if (c.isInstance(state)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onStateChanged(State<?> newState, State<?> previousState, StateChangeType stateChangeType) {
        this.previousState = previousState;
        notifyBindings();
    }

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        bindingCallbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        bindingCallbacks.remove(callback);
    }

    /**
     * Tells the bound layouts that every value may have changed, so they read them all again.
     */
    public void notifyBindings() {
        bindingCallbacks.notifyCallbacks(this, 0, null);
    }

    /**
     * True once the machine has left its initial state, which waits for the map.
     */
    public boolean isMapReady() {
        StateMachine machine = getStateMachine();
        return machine instanceof BaseStateMachine
                && !machine.isStateInstanceOf(((BaseStateMachine) machine).getInitialStateClass());
    }

    /**
     * The machine's current state when it is one of the relevant class; null otherwise.
     */
    public RelevantState getCurrentState() {
        StateMachine machine = getStateMachine();
        State<?> state = machine == null ? null : machine.getState();
        return getRelevantStateClass().isInstance(state) ? (RelevantState) state : null;
    }

    public State<?> getPreviousState() {
        return previousState;
    }

    /**
     * True when the current state is exactly of the class (not a subclass of it; isInState takes subclasses too).
     */
    public boolean isCurrentState(Class<?> stateClass) {
        State<?> state = getState();
        return state != null && state.getClass() == stateClass;
    }

    public boolean isInState(Class<?> stateClass) {
        return stateClass.isInstance(getState());
    }

    public boolean isStateActive(Class<?> stateClass) {
        return isInState(stateClass);
    }

    public boolean isPreviousState(Class<?> stateClass) {
        return stateClass.isInstance(previousState);
    }

    private State<?> getState() {
        StateMachine machine = getStateMachine();
        return machine == null ? null : machine.getState();
    }

    /**
     * The function of the current state when it is of the class, otherwise orElse.
     */
    public <T, R> R ifStateReturnOrElse(Class<T> stateClass, Function1<? super T, ? extends R> function, R orElse) {
        State<?> state = getState();
        return stateClass.isInstance(state) ? function.invoke((T) state) : orElse;
    }

    public <T, R> R ifInterfaceReturnOrElse(Class<T> interfaceClass, Function1<? super T, ? extends R> function, R orElse) {
        return ifStateReturnOrElse(interfaceClass, function, orElse);
    }

    public <T, R> R getStateValueOr(Class<T> stateClass, Function1<? super T, ? extends R> function, R orElse) {
        return ifStateReturnOrElse(stateClass, function, orElse);
    }

    public <T, R> R getFromState(Class<T> stateClass, Function1<? super T, ? extends R> function, R orElse) {
        return ifStateReturnOrElse(stateClass, function, orElse);
    }

    public <T, R> R getStateOrElse(Class<T> stateClass, Function1<? super T, ? extends R> function, R orElse) {
        return ifStateReturnOrElse(stateClass, function, orElse);
    }

    /**
     * The function of the current state when it is of one of the classes, otherwise orElse.
     */
    public <T, R> R ifStateOfAnyReturnOrElse(List<? extends Class<?>> stateClasses, Function1<? super T, ? extends R> function, R orElse) {
        return ifStateOfAnyAndIsNotReturnOrElse(stateClasses, java.util.Collections.emptyList(), function, orElse);
    }

    /**
     * The function of the current state when it is of one of the classes and of none of the excluded ones, otherwise
     * orElse.
     */
    public <T, R> R ifStateOfAnyAndIsNotReturnOrElse(List<? extends Class<?>> stateClasses, List<? extends Class<?>> excludedClasses,
                                                     Function1<? super T, ? extends R> function, R orElse) {
        State<?> state = getState();
        for (Class<?> excluded : excludedClasses) {
            if (excluded.isInstance(state)) {
                return orElse;
            }
        }
        for (Class<?> c : stateClasses) {
            if (c.isInstance(state)) {
                return function.invoke((T) state);
            }
        }
        return orElse;
    }

    /**
     * The function of the current state when it is of the base class and exactly of one of the state classes,
     * otherwise orElse.
     */
    public <T, R> R getVisibilityForStates(Class<T> baseClass, List<? extends Class<?>> stateClasses,
                                           Function1<? super T, ? extends R> function, R orElse) {
        State<?> state = getState();
        return baseClass.isInstance(state) && stateClasses.contains(state.getClass()) ? function.invoke((T) state) : orElse;
    }
}
