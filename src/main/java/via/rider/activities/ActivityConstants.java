/*
 * Empty final class; it declares no constants, fields or methods.
 */
package via.rider.activities;

public final class ActivityConstants {
}
