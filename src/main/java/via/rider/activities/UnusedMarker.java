/*
 * Declares an empty final class with no fields or methods.
 */
package via.rider.activities;

public final class UnusedMarker {
}
