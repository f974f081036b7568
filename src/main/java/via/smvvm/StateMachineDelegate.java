package via.smvvm;

import android.content.Intent;

import java.util.List;

import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.interfaces.SpecificStateChangeListener;

/**
 * What a view model tells a screen about the states it drives: the events to send on back, cancel, dismiss and the
 * like (null: none), the states and request codes it deals with, and how it reacts to state changes and results.
 */
public interface StateMachineDelegate {

    void onStateChanged(State<?> newState, State<?> previousState, SpecificStateChangeListener.StateChangeType stateChangeType);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    List<Integer> getRequestCodes();

    default Class<?> getType() {
        return State.class;
    }

    default List<Class<?>> getAllowedStateClasses() {
        return java.util.Collections.emptyList();
    }

    default List<? extends Class<?>> getObservedStates() {
        return java.util.Collections.emptyList();
    }

    default List<Class<?>> getErrorStates() {
        return java.util.Collections.emptyList();
    }

    default Class<? extends Event<?>> getBackEvent(State<?> fromState) {
        return null;
    }

    default Class<? extends Event<?>> getCancelEvent(State<?> fromState) {
        return null;
    }

    default Class<? extends Event<?>> getDismissEvent(State<?> fromState) {
        return null;
    }

    default Class<? extends Event<?>> getLocationDialogEvent(State<?> fromState) {
        return null;
    }

    default Class<? extends Event<?>> getFallbackEvent(State<?> fromState) {
        return null;
    }

    default Class<? extends Event<?>> getNextEvent(State<?> fromState) {
        return null;
    }

    default Object getTransitionData(State<?> fromState, Class<? extends Event<?>> fromEvent) {
        return null;
    }
}
