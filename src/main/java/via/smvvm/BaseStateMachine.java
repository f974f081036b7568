/*
 * Keeps one current state, a bounded history of earlier states and a keyed store of saved states,
 * and moves between them through dispatch. Dispatch drains a queue, so one transition finishes all
 * its announcements before the next event is handled. Setup calls fill plain lists that are read
 * while events are handled. The listener lists are copy-on-write and may change while they are
 * being notified. View models join through registerViewModel, which binds them to the machine,
 * observes their view actions for the activity, and adds them as transition handlers. reset drops
 * pending posts, queued events, history and saved states, then announces a fresh initial state.
 */
package via.smvvm;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import via.statemachine.Event;
import via.statemachine.EventHandler;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.analytics.AnalyticsHandler;
import via.statemachine.analytics.DefaultAnalytics;
import via.statemachine.analytics.DefaultAnalyticsLevel;
import via.statemachine.interfaces.Cancelable;
import via.statemachine.interfaces.EventDispatchedListener;
import via.statemachine.interfaces.IStateSerializer;
import via.statemachine.interfaces.SpecificStateChangeListener;
import via.statemachine.interfaces.StateChangeListener;
import via.statemachine.logging.LoggingMiddleware;
import via.statemachine.utils.TypeResolver;

/**
 * A state machine driving view models. Events are handled one at a time on the main thread (dispatches from other
 * threads are posted there, dispatches made while an event is handled are queued): the first of the machine's
 * {@link EventHandler}s that takes the event in the current state gives the next state, otherwise the current
 * state's own transition for the event does, carrying the event's payload or else the current one when the next
 * state's payload type accepts it. A new state is recorded in the history and announced to the state change
 * listeners, to the registered view models (the transition handlers) and to analytics.
 */
public abstract class BaseStateMachine implements StateMachine {

    /**
     * Upper bound on history entries.
     */
    private static final int MAX_HISTORY = 30;

    /**
     * Overwritten by every constructor, so it refers to the most recently constructed machine of
     * any subclass.
     */
    private static BaseStateMachine lastCreated;

    private final String name = getClass().getSimpleName();
    /**
     * Kept so reset can rebuild the same initial state.
     */
    private final Class<? extends State> initialStateClass;
    private final Object initialPayload;
    private final LoggingMiddleware logging;
    /**
     * Carries dispatches made off the main thread onto the main looper; reset clears whatever is
     * still pending on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private State state;
    /**
     * Oldest first; the last element is the state just before the current one.
     */
    private final LinkedList<State> history = new LinkedList<>();
    /**
     * States parked by key, apart from history; popping one removes it.
     */
    private final Map<String, State> savedStates = new HashMap<>();
    /**
     * Order matters: the first handler that accepts an event decides the outcome.
     */
    private final List<EventHandler> eventHandlers = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may subscribe or unsubscribe during an announcement without
     * breaking the loop over the list.
     */
    private final List<StateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final List<EventDispatchedListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<SpecificStateChangeListener> transitionHandlers = new CopyOnWriteArrayList<>();
    private final Set<Class<?>> ignoredStates = new HashSet<>();
    private final ArrayDeque<Event<?>> queue = new ArrayDeque<>();
    /**
     * Set while a drain loop is running, so nested dispatches only enqueue their events.
     */
    private boolean dispatching;

    /**
     * Typed to take Object so any event can be passed in; a mismatch shows up as
     * ClassCastException in track.
     */
    private Function1<Object, Unit> analyticsTracker;
    private final List<AnalyticsHandler> analyticsHandlers = new ArrayList<>();
    private DefaultAnalyticsLevel defaultAnalyticsLevel;
    private DefaultAnalytics defaultAnalytics;

    /**
     * Optional; when set, each new state is serialized into the state-change log.
     */
    protected IStateSerializer stateSerializer;

    protected BaseStateMachine(Class<? extends State> initialStateClass, Object initialPayload, LoggingMiddleware logging) {
        this.initialStateClass = initialStateClass;
        this.initialPayload = initialPayload;
        this.logging = logging;
        // The machine starts in the initial state without announcing it. subscribe does not replay
        // it, while addTransitionHandler does.
        this.state = State.create(initialStateClass, initialPayload);
        lastCreated = this;
    }

    /**
     * The machine created last, used by view models not registered with a machine.
     */
    protected static BaseStateMachine getLastCreated() {
        return lastCreated;
    }

    public Class<? extends State> getInitialStateClass() {
        return initialStateClass;
    }

    // region setup

    public void addEventHandlers(List<? extends EventHandler> handlers) {
        eventHandlers.addAll(handlers);
    }

    public <T> void setAnalyticsTracker(Function1<? super T, Unit> tracker, AnalyticsHandler... handlers) {
        // The double cast drops the generic bound, so nothing here checks that the tracker accepts
        // what the handlers produce.
        analyticsTracker = (Function1<Object, Unit>) (Function1<?, Unit>) tracker;
        // Each call replaces the handlers instead of adding to them.
        analyticsHandlers.clear();
        java.util.Collections.addAll(analyticsHandlers, handlers);
    }

    public void enableDefaultAnalytics(DefaultAnalyticsLevel level, DefaultAnalytics analytics) {
        defaultAnalyticsLevel = level;
        defaultAnalytics = analytics;
    }

    protected void ignoreStates(Class<?>... stateClasses) {
        java.util.Collections.addAll(ignoredStates, stateClasses);
    }

    public boolean isIgnoredState(Class<?> stateClass) {
        for (Class<?> ignored : ignoredStates) {
            // Matched with isAssignableFrom, so ignoring a class also ignores all its subclasses.
            if (ignored.isAssignableFrom(stateClass)) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region listeners and view models

    public void subscribe(StateChangeListener listener) {
        // Duplicates are dropped, so a listener subscribed twice is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unsubscribeListener(StateChangeListener listener) {
        listeners.remove(listener);
    }

    public Cancelable subscribeToEventDispatched(EventDispatchedListener listener) {
        eventListeners.add(listener);
        // Duplicates are allowed here, so a listener added twice is notified twice and needs two
        // cancels.
        return () -> eventListeners.remove(listener);
    }

    public void addTransitionHandler(SpecificStateChangeListener handler) {
        if (!transitionHandlers.contains(handler)) {
            transitionHandlers.add(handler);
            // A new handler that observes the current state gets STATE_ENTERED at once with a null
            // previous state, so it learns the state it joined in.
            if (handler.isObservedState(state)) {
                handler.onStateChanged(state, null, SpecificStateChangeListener.StateChangeType.STATE_ENTERED);
            }
        }
    }

    public void removeTransitionHandler(SpecificStateChangeListener handler) {
        transitionHandlers.remove(handler);
    }

    public void clearTransitionHandlers() {
        transitionHandlers.clear();
    }

    public String getTransitionHandlersDescription() {
        List<String> names = new ArrayList<>();
        for (SpecificStateChangeListener handler : transitionHandlers) {
            names.add(handler.getClass().getSimpleName());
        }
        // The handler count, followed by their simple class names in registration order.
        return transitionHandlers.size() + " " + names;
    }

    /**
     * Gets the activity's view model of the class, attaches it to this machine and sends its view actions to the
     * observer while the activity lives.
     */
    public <T extends BaseViewModel> MutableLiveData<T> registerViewModel(ComponentActivity activity, Class<T> viewModelClass,
                                                                          Observer<ActionEvent> viewActionObserver) {
        // ViewModelProvider returns the activity's existing instance if there is one, so
        // registering again binds the same view model.
        return register(activity, new ViewModelProvider(activity).get(viewModelClass), viewActionObserver);
    }

    public <T extends BaseViewModel> MutableLiveData<T> registerViewModelWithFactory(ComponentActivity activity, Class<T> viewModelClass,
                                                                                     ViewModelProvider.Factory factory,
                                                                                     Observer<ActionEvent> viewActionObserver) {
        return register(activity, new ViewModelProvider(activity, factory).get(viewModelClass), viewActionObserver);
    }

    private <T extends BaseViewModel> MutableLiveData<T> register(ComponentActivity activity, T viewModel, Observer<ActionEvent> observer) {
        // The machine is set before the view model becomes a transition handler, because
        // addTransitionHandler may call it at once.
        viewModel.setStateMachine(this);
        // The raw cast lets the observer take the view model's action stream; delivery is tied to
        // the activity's lifecycle.
        viewModel.getViewActions().observe(activity, (Observer) observer);
        addTransitionHandler(viewModel);
        // A new LiveData already holding the view model; the machine does not keep it.
        return new MutableLiveData<>(viewModel);
    }

    // endregion

    // region state

    @Override
    public State getState() {
        return state;
    }

    /**
     * Replaces the current state without a transition: nothing is announced.
     */
    public void setCurrentState(State newState) {
        // A null or identical state is ignored. Otherwise the old state enters history, but no
        // listener, handler or analytics hears of the change.
        if (newState != null && newState != state) {
            pushHistory(state);
            state = newState;
        }
    }

    @Override
    public boolean isStateInstanceOf(Class<?> stateClass) {
        return stateClass.isInstance(state);
    }

    @Override
    public State getPreviousDifferentState() {
        // Walks history from newest to oldest, skipping entries of the current state's class. With
        // history holding a search state and then two edit states, and an edit state current, it
        // returns the search state.
        for (ListIterator<State> it = history.listIterator(history.size()); it.hasPrevious(); ) {
            State previous = it.previous();
            if (previous.getClass() != state.getClass()) {
                return previous;
            }
        }
        return null;
    }

    @Override
    public boolean isPreviousStateClassEquals(Class<?> stateClass) {
        // Compares exact classes, so a subclass does not match, unlike isStateInstanceOf.
        return !history.isEmpty() && history.getLast().getClass() == stateClass;
    }

    @Override
    public <S extends State> S buildState(State.Builder<S> builder) {
        // With reuse on and a class equal to the current state's, the current instance takes the
        // new payload and is returned.
        if (builder.isReuseLastState() && state != null && state.getClass() == builder.getStateClass()) {
            state.setPayload(builder.getPayload());
            return (S) state;
        }
        return State.create(builder.getStateClass(), builder.getPayload());
    }

    @Override
    public <S extends State> S getStateInHistoryByClassType(Class<? extends S> stateClass) {
        // Checks the current state first, then history from newest; isInstance means subclasses
        // match too.
        if (stateClass.isInstance(state)) {
            return (S) state;
        }
        for (ListIterator<State> it = history.listIterator(history.size()); it.hasPrevious(); ) {
            State previous = it.previous();
            if (stateClass.isInstance(previous)) {
                return (S) previous;
            }
        }
        return null;
    }

    @Override
    public void removeStateFromHistoryByClassType(Class<?> stateClass) {
        // Removes every entry of the class or its subclasses, wherever it lies in history.
        history.removeIf(stateClass::isInstance);
    }

    @Override
    public void savePreviousState(String key, State savedState) {
        // Saving again under the same key replaces the earlier state.
        savedStates.put(key, savedState);
    }

    @Override
    public State popSavedPreviousStateByKey(String key) {
        return savedStates.remove(key);
    }

    @Override
    public void removeSavedPreviousStateByKey(String key) {
        savedStates.remove(key);
    }

    /**
     * Back to the initial state with the initial payload, with no history and no saved states.
     */
    public void reset() {
        // Posted and queued events are dropped first, so none of them reaches the fresh initial
        // state.
        mainHandler.removeCallbacksAndMessages(null);
        queue.clear();
        history.clear();
        savedStates.clear();
        // With keepHistory false, history stays empty; the new initial state is announced with a
        // null event.
        changeState(State.create(initialStateClass, initialPayload), null, false);
    }

    // endregion

    // region dispatch

    @Override
    public void dispatch(Event.Builder eventBuilder) {
        dispatch(eventBuilder.build());
    }

    @Override
    public void dispatch(Class<? extends Event> eventClass) {
        dispatch(eventClass, null);
    }

    @Override
    public void dispatch(Class<? extends Event> eventClass, Object payload) {
        dispatch(new Event.Builder(eventClass).setPayload(payload));
    }

    @Override
    public void dispatch(Event<?> event) {
        // Calls from other threads come back through the main looper, so the queue and the state
        // are only touched on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> dispatch(event));
            return;
        }
        // The event is queued before the flag check, so an event dispatched from inside a handler
        // or listener runs after the current one finishes instead of nested in it.
        queue.add(event);
        if (dispatching) {
            return;
        }
        // The finally clears the flag even if an announcement throws, so a later dispatch starts a
        // new loop and handles any events still queued.
        dispatching = true;
        try {
            Event<?> next;
            while ((next = queue.poll()) != null) {
                handle(next);
            }
        } finally {
            dispatching = false;
        }
    }

    private void handle(Event<?> event) {
        // The state is read once, so listeners, logging and the transition all see the state the
        // event arrived in.
        State current = state;
        for (EventDispatchedListener listener : eventListeners) {
            listener.onEventDispatched(event);
        }
        logging.onEventDispatched(name, current, event);
        State next = null;
        try {
            boolean handled = false;
            for (EventHandler handler : eventHandlers) {
                // Only the first accepting handler decides. If it returns null or the current
                // state, nothing changes, and the state's own transition is not tried.
                if (handler.canHandle(current, event)) {
                    next = handler.handle(current, event);
                    handled = true;
                    break;
                }
            }
            if (!handled) {
                // Without a handler, the state's transition table is asked; with no entry, the
                // event is only logged as ignored.
                Class<? extends State> to = current.getTransition(event.getClass());
                if (to == null) {
                    logging.onEventIgnored(name, current, event);
                    return;
                }
                next = buildState(State.builder(to).setPayload(payloadFor(to, event, current)));
            }
        } catch (RuntimeException e) {
            // A runtime failure while choosing or building the next state leaves the current state
            // in place. It is logged, and tracked as an error when default analytics is set.
            logging.onError(name, current, event, e);
            if (defaultAnalytics != null) {
                track(defaultAnalytics.createErrorEvent(current, event, e));
            }
            return;
        }
        // The same instance announces nothing, which keeps a state reused by buildState silent.
        if (next != null && next != current) {
            changeState(next, event, true);
        }
    }

    private static Object payloadFor(Class<? extends State> to, Event<?> event, State current) {
        // Resolves the next state's payload type. An event payload of that type is used; with a
        // null or mismatched payload, the current payload carries over if it fits, else null.
        Class<?> payloadType = TypeResolver.resolveTypeArgument(to, State.class, 0);
        if (event.getPayload() != null && payloadType.isInstance(event.getPayload())) {
            return event.getPayload();
        }
        return payloadType.isInstance(current.getPayload()) ? current.getPayload() : null;
    }

    private void pushHistory(State previous) {
        if (previous != null) {
            history.add(previous);
            // Each push past the limit evicts the oldest entry, so a 31st push drops the first
            // state recorded.
            if (history.size() > MAX_HISTORY) {
                history.removeFirst();
            }
        }
    }

    /**
     * Announcements run in a fixed order: log, plain listeners, transition handlers, then
     * analytics; keepHistory is false only when called from reset.
     */
    private void changeState(State next, Event<?> event, boolean keepHistory) {
        State previous = state;
        if (keepHistory) {
            pushHistory(previous);
        }
        state = next;
        logging.onStateChanged(name, previous, event, next, stateSerializer != null ? stateSerializer.serialize(next) : null);
        for (StateChangeListener listener : listeners) {
            listener.onStateChanged(next, previous);
        }
        for (SpecificStateChangeListener handler : transitionHandlers) {
            // Each observing handler gets ENTERED when it starts observing, CHANGED while it keeps
            // observing and EXITED when it stops; a handler that observes neither state is
            // skipped.
            boolean wasObserved = previous != null && handler.isObservedState(previous);
            if (handler.isObservedState(next)) {
                handler.onStateChanged(next, previous, wasObserved
                        ? SpecificStateChangeListener.StateChangeType.STATE_CHANGED
                        : SpecificStateChangeListener.StateChangeType.STATE_ENTERED);
            } else if (wasObserved) {
                handler.onStateChanged(next, previous, SpecificStateChangeListener.StateChangeType.STATE_EXITED);
            }
        }
        for (AnalyticsHandler handler : analyticsHandlers) {
            // A handler may return null for no event; track drops nulls.
            track(handler.getAnalyticsEvent(previous, event, next));
        }
        // Transition events are sent only at level ALL, while errors are tracked whenever default
        // analytics is set.
        if (defaultAnalyticsLevel == DefaultAnalyticsLevel.ALL && defaultAnalytics != null) {
            track(defaultAnalytics.createTransitionEvent(previous, event, next));
        }
    }

    private void track(Object analyticsEvent) {
        // Nothing is tracked until setAnalyticsTracker has been called.
        if (analyticsEvent != null && analyticsTracker != null) {
            try {
                analyticsTracker.invoke(analyticsEvent);
            } catch (ClassCastException e) {
                // A tracker that cannot take the event's type fails with ClassCastException from
                // the unchecked cast. The error is logged against the current state rather than
                // ending the transition.
                logging.onError(name, state, null, e);
            }
        }
    }

    // endregion
}
