/*
 * Lists the event classes a handler class takes; runtime retention keeps the list readable by
 * reflection while the app runs.
 */
package via.statemachine.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import via.statemachine.Event;

/**
 * The events an {@link via.statemachine.EventHandler} handles.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoEventHandler {
    Class<? extends Event>[] events();
}
