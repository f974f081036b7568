package via.rider.activities;

public interface EditAccountInfoActivity_GeneratedInjector {
    void injectEditAccountInfoActivity(EditAccountInfoActivity activity);
}
