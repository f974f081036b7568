package via.rider.features.common.drawer;

/** Injects the map's drawer container (see Hilt_DrawerContainer); the view component implements it. */
public interface DrawerInjector {
    void injectDrawerContainer(DrawerContainer view);
}
