package via.rider.activities;

/** Injectors of the map and rider activity bases. */
public interface ActivityMembersInjector extends BaseMapMembersInjector, RiderActivityGeneratedInjector {
}
