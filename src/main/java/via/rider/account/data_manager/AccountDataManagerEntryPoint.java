package via.rider.account.data_manager;

/** Listed on the singleton component; no caller reaches a binding through it yet. */
public interface AccountDataManagerEntryPoint {
}
