/*
 * Final class with no members; it holds no state or behavior.
 */
package via.rider.activities;

public final class EmptyActivityHolder {
}
