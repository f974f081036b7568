package via.rider.features.splash.usecase.entry_points;

/** Listed on the singleton component; no caller reaches a binding through it yet. */
public interface SplashPoiEntryPoint {
}
