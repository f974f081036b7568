package via.rider.features.common.drawer;

/** Listed on the view component; no view injects through it yet. */
public interface DrawerInjector {
}
