package via.rider.activities.support;

/** Listed on the activity component; no caller reaches a binding through it yet. */
public interface SupportEntryPoint {
}
