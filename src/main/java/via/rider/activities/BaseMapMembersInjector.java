package via.rider.activities;

public interface BaseMapMembersInjector {
    void injectBaseMap(BaseMapActivity activity);
}
