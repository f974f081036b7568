/*
 * A final class with no fields or methods, so it carries no behavior.
 */
package via.rider.activities;

public final class ActivityStub {
}
