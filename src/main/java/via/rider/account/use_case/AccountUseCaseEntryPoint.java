package via.rider.account.use_case;

/** Listed on the singleton component; no caller reaches a binding through it yet. */
public interface AccountUseCaseEntryPoint {
}
