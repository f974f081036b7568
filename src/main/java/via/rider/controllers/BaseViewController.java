package via.rider.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;

import via.analytics.tracker.base.AnalyticsTracker;
import via.rider.AppComponent;
import via.rider.ViaRiderApplication;
import via.rider.account.AccountRepository;
import via.rider.components.map.ControllerView;
import via.rider.features.city.CityManager;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.repository.RepositoriesContainer;

/**
 * A base class for view controllers implementing some of the basic operations.
 */
public abstract class BaseViewController<T extends ControllerView> extends EventBusController {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseViewController.class);

    /**
     * Holds the {@link AccountRepository} used by {@code BaseViewController} class.
     */
    protected AccountRepository accountRepository;

    /**
     * Holds the {@link AddressHistoryRepository} used by {@code BaseViewController} class.
     */
    protected AddressHistoryRepository addressHistoryRepository;

    /**
     * Holds the {@link CityManager} used by {@code BaseViewController} class.
     */
    protected CityManager cityManager;

    /**
     * Holds the {@link RideRepository} used by {@code BaseViewController} class.
     */
    protected RideRepository rideRepository;

    /**
     * Holds the {@link LocalFeatureToggleRepository} used by {@code BaseViewController} class.
     */
    protected LocalFeatureToggleRepository featureToggleRepository;

    /**
     * Holds AnalyticsTracker instance
     */
    protected AnalyticsTracker tracker;

    /**
     * Holds the {@link FavoritesAddressRepository} used by {@code BaseViewController} class.
     */
    protected FavoritesAddressRepository favoritesAddressRepository;

    /**
     * Whether the view attached to the {@code BaseViewController} instance is enabled.
     */
    private boolean enabled = true;

    /**
     * Initializes a new instance of the {@link BaseViewController} class.
     */
    public BaseViewController() {
        // All dependencies come from application-wide singletons, so AppComponent,
        // AnalyticsEntryPoint and RepositoriesContainer must be ready before any controller is
        // constructed.
        AppComponent appComponent = AppComponent.getInstance();
        this.accountRepository = appComponent.getAccountRepository();
        this.addressHistoryRepository = appComponent.getAddressHistoryRepository();
        this.cityManager = appComponent.getCityHandler();
        this.rideRepository = appComponent.getRideRepository();

        this.featureToggleRepository = appComponent.getLocalFeatureToggleRepository();
        this.tracker = AnalyticsEntryPoint.get().analyticsTracker();

        this.favoritesAddressRepository = RepositoriesContainer.getInstance().getFavoritesAddressRepository();
    }

    /**
     * Whether the view attached to the {@code BaseViewController} instance is enabled.
     *
     * @return True of the view attached to the {@link BaseViewController} is enabled. False otherwise.
     */
    public boolean isEnabled() {
        // Only reports the flag kept by setEnabled. The view itself is never enabled or disabled
        // here.
        return enabled;
    }

    /**
     * Gets the current application context.
     *
     * @return The current application context.
     */
    protected Context getContext() {
        return ViaRiderApplication.getInstance();
    }

    /**
     * Gets the Resources for the current {@link Context}.
     *
     * @return The Resources for the current {@link Context}.
     */
    protected Resources getResources() {
        // Resources of the application context, so they follow the application configuration
        // rather than an activity's.
        return getContext().getResources();
    }

    /**
     * Gets the current view attached to the {@link BaseViewController} instance.
     *
     * @return The view attached to the {@link BaseViewController} instance.
     */
    public abstract T getView();

    /**
     * A null view makes this a no-op apart from the log line.
     */
    public void hideView() {
        logger.debug("RideView: hideView(): " + getView());
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    public boolean isViewVisible() {
        // False both when no view is attached and when it is INVISIBLE or GONE.
        return ((getView() != null) && (getView().getVisibility() == View.VISIBLE));
    }

    protected void postEvent(@NonNull Object event) {
        ViaRiderApplication.getInstance().getEventBus().post(event);
    }

    /**
     * Sets whether the view attached to the {@link BaseViewController} is enabled.
     *
     * @param enabled True if the view attached to the {@link BaseViewController} is enabled. False otherwise.
     */
    public void setEnabled(boolean enabled) {
        // Changes only the flag and does not touch the view.
        this.enabled = enabled;
    }

    public void showView() {
        logger.debug("RideView: showView(): " + getView());
        // A null view makes this a no-op apart from the log line.
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }
}
