package via.rider.features.signup;

/** Listed on the activity component; no caller reaches a binding through it yet. */
public interface SignUpFlowEntryPoint {
}
