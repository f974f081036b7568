/*
 * Holds one shared set of rider repositories and helpers that the rest of the app reads through
 * getters. getInstance creates the single instance on first use. init(context) must then run
 * before the field-backed getters return anything but null. It fills every field, building some
 * objects new and taking others from their own getInstance or provider. The account, favourites,
 * feature toggle and rider configuration getters skip the fields and ask another provider on each
 * call, so they work even before init.
 */
package via.rider.repository.repository;

import android.content.Context;
import android.content.res.Resources;

import via.rider.account.AccountRepository;
import via.rider.features.authentication.domain.AuthenticationServiceProvider;
import via.rider.features.city.CityManagerProvider;
import via.rider.features.city.CityRepository;
import via.rider.features.splash.usecase.entry_points.FeatureToggleEntryPoint;
import via.rider.managers.BaseServerSettings;
import via.rider.managers.PlusOneTypesManager;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.GetLineInfoResponseRepository;
import via.rider.repository.IsInLogoutFlowRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LocalFeatureToggleRepository;
import via.rider.repository.LocalRiderConfigurationRepository;
import via.rider.repository.LocalRiderConfigurationRepositoryEntrypoint;
import via.rider.repository.MenuBadgeRepository;
import via.rider.repository.MultilegPolylineRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.ProposalsRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.ClientUtil;
import via.rider.AppComponent;

@Deprecated
public class RepositoriesContainer {

    /**
     * Every field below stays null until init runs, and each later init call assigns it again.
     */
    private AddressHistoryRepository mAddressHistoryRepository;
    private MenuBadgeRepository mMenuBadgeRepository;
    private CityRepository mCityRepository;
    private ClientUtil mClientUtil;
    private ZoomTrackingRepository mZoomTrackingRepository;
    private TravelReasonRepository mTravelReasonRepository;
    private ShareConfigurationRepository mShareConfigurationRepository;
    private RideRepository mRideRepository;
    private RideCounterRepository mRideCounterRepository;
    private RideDetailsRepository mRideDetailsRepository;
    private RecentExpenseCodeRepository mRecentExpenseCodeRepository;
    private IsInLogoutFlowRepository mIsInLogoutFlowRepository;
    private LastFeedbackRepository mLastFeedbackRepository;
    private EmailVerificationRepository mEmailVerificationRepository;
    private AppsFlyerEventsRepository mAppsFlyerEventsRepository;
    private UserHelpInfoRepository mUserHelpInfoRepository;
    private ProposalsRepository mProposalsRepository;
    private RideScheduleRepository mRideScheduleRepository;
    private PreschedulingTimeslotsRepository mPreschedulingTimeslotsRepository;
    private PlusOneTypesManager mConcessionPlusOneResponseManager;
    private BaseServerSettings mSettingsManager;
    private Resources mResources;
    private GetLineInfoResponseRepository mGetLineInfoResponseRepository;
    private MultilegPolylineRepository mMultilegPolylineRepository;

    /**
     * Created lazily by getInstance, which does not call init, so the first caller must call init
     * separately.
     */
    private static RepositoriesContainer mInstance;

    private RepositoriesContainer() {}

    /**
     * Returns the same object on every call after the first one.
     */
    public static RepositoriesContainer getInstance() {
        if (mInstance == null) {
            mInstance = new RepositoriesContainer();
        }

        return mInstance;
    }

    /**
     * Not cached here: the account repository is looked up from AppComponent on each call, so it
     * always follows what that component currently holds.
     */
    public AccountRepository getAccountRepository() {
        return AppComponent.getInstance().getAccountRepository();
    }

    public AddressHistoryRepository getAddressHistoryRepository() {
        return mAddressHistoryRepository;
    }

    public AppsFlyerEventsRepository getAppsFlyerEventsRepository() {
        return mAppsFlyerEventsRepository;
    }

    public CityRepository getCityRepository() {
        return mCityRepository;
    }

    public ClientUtil getClientUtil() {
        return mClientUtil;
    }

    public PlusOneTypesManager getConcessionPlusOneResponseManager() {
        return mConcessionPlusOneResponseManager;
    }

    public EmailVerificationRepository getEmailVerificationRepository() {
        return mEmailVerificationRepository;
    }

    /**
     * Obtained from FavoritesAddressRepository.getInstance with the current authentication service
     * provider on every call, instead of being stored during init.
     */
    public FavoritesAddressRepository getFavoritesAddressRepository() {
        return FavoritesAddressRepository.getInstance(AuthenticationServiceProvider.get());
    }

    /**
     * Read through the feature toggle entry point on each call, so this getter does not depend on
     * init having run.
     */
    public LocalFeatureToggleRepository getFeatureToggleRepository() {
        return FeatureToggleEntryPoint.get().getLocalFeatureToggleRepository();
    }

    public GetLineInfoResponseRepository getGetLineInfoResponseRepository() {
        return mGetLineInfoResponseRepository;
    }

    public LastFeedbackRepository getLastFeedbackRepository() {
        return mLastFeedbackRepository;
    }

    /**
     * Returns the logout-flow repository that init stored, under this getter's name.
     */
    public IsInLogoutFlowRepository getMainActionsRepository() {
        return mIsInLogoutFlowRepository;
    }

    public MenuBadgeRepository getMenuBadgeRepository() {
        return mMenuBadgeRepository;
    }

    public MultilegPolylineRepository getMultilegProposalResponseRepository() {
        return mMultilegPolylineRepository;
    }

    public PreschedulingTimeslotsRepository getPreschedulingTimeslotsRepository() {
        return mPreschedulingTimeslotsRepository;
    }

    public ProposalsRepository getProposalsRepository() {
        return mProposalsRepository;
    }

    public RecentExpenseCodeRepository getRecentExpenseCodeRepository() {
        return mRecentExpenseCodeRepository;
    }

    /**
     * These are the Resources of the context given to init; before init this returns null, and
     * callers such as the favourite label helpers would then fail.
     */
    public Resources getResources() {
        return mResources;
    }

    public RideCounterRepository getRideCounterRepository() {
        return mRideCounterRepository;
    }

    public RideDetailsRepository getRideDetailsRepository() {
        return mRideDetailsRepository;
    }

    public RideRepository getRideRepository() {
        return mRideRepository;
    }

    public RideScheduleRepository getRideScheduleRepository() {
        return mRideScheduleRepository;
    }

    /**
     * Comes from the rider configuration entry point on each call rather than from a field.
     */
    public LocalRiderConfigurationRepository getRiderConfigurationRepository() {
        return LocalRiderConfigurationRepositoryEntrypoint.get();
    }

    public BaseServerSettings getSettingsManager() {
        return mSettingsManager;
    }

    public ShareConfigurationRepository getShareConfigurationRepository() {
        return mShareConfigurationRepository;
    }

    public TravelReasonRepository getTravelReasonRepository() {
        return mTravelReasonRepository;
    }

    public UserHelpInfoRepository getUserHelpInfoRepository() {
        return mUserHelpInfoRepository;
    }

    public ZoomTrackingRepository getZoomTrackingRepository() {
        return mZoomTrackingRepository;
    }

    /**
     * Call once a context is available. Calling again replaces every field. Repositories built
     * with new are fresh objects bound to the new context, while entries taken from getInstance
     * come from those classes' own accessors.
     */
    public void init(Context context) {
        // The cast assumes the city manager provider hands back a CityRepository. Any other type
        // throws ClassCastException here, and all the fields after it stay unset.
        mCityRepository = (CityRepository) CityManagerProvider.get();
        mClientUtil = new ClientUtil(context);
        mZoomTrackingRepository = new ZoomTrackingRepository(context);
        mTravelReasonRepository = TravelReasonRepository.getInstance(context);
        mShareConfigurationRepository = new ShareConfigurationRepository(context);
        mRideRepository = new RideRepository(context);
        mRideDetailsRepository = new RideDetailsRepository(context);
        mRideCounterRepository = new RideCounterRepository(context);
        mRecentExpenseCodeRepository = new RecentExpenseCodeRepository(context);
        mIsInLogoutFlowRepository = IsInLogoutFlowRepository.getInstance(context);
        mLastFeedbackRepository = new LastFeedbackRepository(context);
        mEmailVerificationRepository = new EmailVerificationRepository(context);
        mAppsFlyerEventsRepository = new AppsFlyerEventsRepository(context);
        mUserHelpInfoRepository = new UserHelpInfoRepository(context);
        mAddressHistoryRepository = new AddressHistoryRepository(context);
        mProposalsRepository = new ProposalsRepository(context);
        mRideScheduleRepository = RideScheduleRepository.getInstance();
        mPreschedulingTimeslotsRepository = PreschedulingTimeslotsRepository.getInstance();
        mConcessionPlusOneResponseManager = PlusOneTypesManager.getInstance(context);
        mSettingsManager = BaseServerSettings.getInstance(context);
        // Stored so helpers such as AddressUtils can read string resources without holding their
        // own context.
        mResources = context.getResources();
        mMenuBadgeRepository = MenuBadgeRepository.getInstance(context);
        mGetLineInfoResponseRepository =  new GetLineInfoResponseRepository(context);
        mMultilegPolylineRepository =  new MultilegPolylineRepository(context);

    }

}
