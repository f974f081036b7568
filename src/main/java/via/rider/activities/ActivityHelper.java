/*
 * Declares a final class that has no fields or methods.
 */
package via.rider.activities;

public final class ActivityHelper {
}
