package via.rider.activities;

/** Listed on the activity component; no caller reaches a binding through it yet. */
public interface ScreenEntryPoint {
}
