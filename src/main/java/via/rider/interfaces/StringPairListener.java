/*
 * Callbacks for a selected pair of strings and a count change.
 */
package via.rider.interfaces;

public interface StringPairListener {
    void onSelected(String firstValue, String secondValue);
    void onCountChanged(Integer value);
}
