package via.rider.features.delete_account.repository;

/** Listed on the singleton component; no caller reaches a binding through it yet. */
public interface DeleteAccountEntryPoint {
}
