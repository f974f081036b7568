/*
 * Fills the dependency fields of a MapActivityKt, as a Dagger MembersInjector. The constructor
 * only stores thirteen providers. injectMembers then calls get() on each provider and hands the
 * value to a public static helper that assigns one field. The component can also call those
 * helpers directly to set one field without this object. Several helper and provider names differ
 * from the fields they write; the comments on the helpers below give the real targets.
 */
package via.rider.activities;

import dagger.MembersInjector;

import javax.inject.Provider;
import via.rider.activities.multileg.usecase.IsViaFirstLegUseCase;
import via.rider.activities.multileg.usecase.IsViaLegsCompletedUseCase;
import via.rider.features.authentication.otp.usecase.UserEngagementBootstrapper;
import via.rider.features.booking_flow.BookingFlowErrorHandler;
import via.rider.features.common.use_case.ListenForSubServiceMapActivityBrowseEventUseCase;
import via.rider.features.deeplinks.repository.DeeplinkRepository;
import via.rider.features.dialog.ProposalDialogHelper;
import via.rider.features.home_search_screen.usecase.data_sources.MapPaddingSetFlowDataSource;
import via.rider.features.proposal.usecase.OnProposalErrorUseCase;
import via.rider.features.ride_capping.usecase.data_source.RideCappingBannerVisibleFlowDataSource;
import via.rider.features.subservices.usecase.HandleSubServiceFlowTypeOnMapActivityUseCase;
import via.rider.features.timeslots.navigator.TimeslotErrorNavigator;
import via.rider.viewmodel.ProposalFlowsHandler;

/**
 * Each helper writes a field of MapActivityKt directly, so those fields must be visible from this
 * package.
 */
public final class MapActivityKtMembersInjector implements MembersInjector<MapActivityKt> {
    private final Provider<UserEngagementBootstrapper> otpUseCaseProvider;
    private final Provider<BookingFlowErrorHandler> bookingFlowHandlerProvider;
    private final Provider<DeeplinkRepository> deeplinkRepositoryProvider;
    private final Provider<HandleSubServiceFlowTypeOnMapActivityUseCase> subServiceFlowTypeUseCaseProvider;
    private final Provider<IsViaFirstLegUseCase> multilegUseCaseProvider;
    private final Provider<IsViaLegsCompletedUseCase> multilegRouterProvider;
    private final Provider<ListenForSubServiceMapActivityBrowseEventUseCase> subServiceBrowseEventListenerProvider;
    private final Provider<MapPaddingSetFlowDataSource> mapPaddingSetFlowDataSourceProvider;
    private final Provider<OnProposalErrorUseCase> proposalUseCaseProvider;
    private final Provider<ProposalDialogHelper> dialogNavigatorProvider;
    private final Provider<ProposalFlowsHandler> proposalFlowsHandlerProvider;
    private final Provider<RideCappingBannerVisibleFlowDataSource> rideCappingBannerVisibleFlowDataSourceProvider;
    private final Provider<TimeslotErrorNavigator> timeslotsNavigatorProvider;

    /**
     * Providers are only stored here, and no dependency is created until injectMembers runs.
     */
    public MapActivityKtMembersInjector(Provider<UserEngagementBootstrapper> otpUseCaseProvider, Provider<BookingFlowErrorHandler> bookingFlowHandlerProvider, Provider<DeeplinkRepository> deeplinkRepositoryProvider, Provider<HandleSubServiceFlowTypeOnMapActivityUseCase> subServiceFlowTypeUseCaseProvider, Provider<IsViaFirstLegUseCase> multilegUseCaseProvider, Provider<IsViaLegsCompletedUseCase> multilegRouterProvider, Provider<ListenForSubServiceMapActivityBrowseEventUseCase> subServiceBrowseEventListenerProvider, Provider<MapPaddingSetFlowDataSource> mapPaddingSetFlowDataSourceProvider, Provider<OnProposalErrorUseCase> proposalUseCaseProvider, Provider<ProposalDialogHelper> dialogNavigatorProvider, Provider<ProposalFlowsHandler> proposalFlowsHandlerProvider, Provider<RideCappingBannerVisibleFlowDataSource> rideCappingBannerVisibleFlowDataSourceProvider, Provider<TimeslotErrorNavigator> timeslotsNavigatorProvider) {
        this.otpUseCaseProvider = otpUseCaseProvider;
        this.bookingFlowHandlerProvider = bookingFlowHandlerProvider;
        this.deeplinkRepositoryProvider = deeplinkRepositoryProvider;
        this.subServiceFlowTypeUseCaseProvider = subServiceFlowTypeUseCaseProvider;
        this.multilegUseCaseProvider = multilegUseCaseProvider;
        this.multilegRouterProvider = multilegRouterProvider;
        this.subServiceBrowseEventListenerProvider = subServiceBrowseEventListenerProvider;
        this.mapPaddingSetFlowDataSourceProvider = mapPaddingSetFlowDataSourceProvider;
        this.proposalUseCaseProvider = proposalUseCaseProvider;
        this.dialogNavigatorProvider = dialogNavigatorProvider;
        this.proposalFlowsHandlerProvider = proposalFlowsHandlerProvider;
        this.rideCappingBannerVisibleFlowDataSourceProvider = rideCappingBannerVisibleFlowDataSourceProvider;
        this.timeslotsNavigatorProvider = timeslotsNavigatorProvider;
    }

    /**
     * get() is called once per field for each injection. Whether that yields a new or a shared
     * object depends on how each provider is scoped. The fields are independent, so the order
     * below carries no dependency.
     */
    @Override
    public void injectMembers(MapActivityKt instance) {
        injectOtpUseCase(instance, otpUseCaseProvider.get());
        injectBookingFlowHandler(instance, bookingFlowHandlerProvider.get());
        injectDeeplinkRepository(instance, deeplinkRepositoryProvider.get());
        injectSubServiceFlowTypeUseCase(instance, subServiceFlowTypeUseCaseProvider.get());
        injectMultilegUseCase(instance, multilegUseCaseProvider.get());
        injectMultilegRouter(instance, multilegRouterProvider.get());
        injectSubServiceBrowseEventListener(instance, subServiceBrowseEventListenerProvider.get());
        injectHomeSearchDataSource(instance, mapPaddingSetFlowDataSourceProvider.get());
        injectProposalUseCase(instance, proposalUseCaseProvider.get());
        injectDialogNavigator(instance, dialogNavigatorProvider.get());
        injectProposalFlowsHandler(instance, proposalFlowsHandlerProvider.get());
        injectRideCappingDataSource(instance, rideCappingBannerVisibleFlowDataSourceProvider.get());
        injectTimeslotsNavigator(instance, timeslotsNavigatorProvider.get());
    }

    /**
     * Writes applyAnalyticsUserAttributesForUiTestsUseCase, not a field named after otpUseCase.
     */
    public static void injectOtpUseCase(MapActivityKt instance, UserEngagementBootstrapper otpUseCase) {
        instance.applyAnalyticsUserAttributesForUiTestsUseCase = otpUseCase;
    }

    /**
     * Writes the bookingFlowNavigator field.
     */
    public static void injectBookingFlowHandler(MapActivityKt instance, BookingFlowErrorHandler bookingFlowHandler) {
        instance.bookingFlowNavigator = bookingFlowHandler;
    }

    public static void injectDeeplinkRepository(MapActivityKt instance, DeeplinkRepository deeplinkRepository) {
        instance.deeplinkRepository = deeplinkRepository;
    }

    /**
     * Writes handleSubServiceFlowTypeOnMapActivityUseCase.
     */
    public static void injectSubServiceFlowTypeUseCase(MapActivityKt instance,
            HandleSubServiceFlowTypeOnMapActivityUseCase subServiceFlowTypeUseCase) {
        instance.handleSubServiceFlowTypeOnMapActivityUseCase = subServiceFlowTypeUseCase;
    }

    /**
     * Writes isViaFirstLegUseCase, which is also the value held by multilegUseCaseProvider.
     */
    public static void injectMultilegUseCase(MapActivityKt instance, IsViaFirstLegUseCase multilegUseCase) {
        instance.isViaFirstLegUseCase = multilegUseCase;
    }

    /**
     * Writes isViaLegsCompletedUseCase, the value held by multilegRouterProvider.
     */
    public static void injectMultilegRouter(MapActivityKt instance, IsViaLegsCompletedUseCase multilegRouter) {
        instance.isViaLegsCompletedUseCase = multilegRouter;
    }

    /**
     * Writes listenForSubServiceMapActivityBrowseEventUseCase.
     */
    public static void injectSubServiceBrowseEventListener(MapActivityKt instance,
            ListenForSubServiceMapActivityBrowseEventUseCase subServiceBrowseEventListener) {
        instance.listenForSubServiceMapActivityBrowseEventUseCase = subServiceBrowseEventListener;
    }

    /**
     * Despite the helper's name, this writes the mapPaddingSetFlowDataSource field.
     */
    public static void injectHomeSearchDataSource(MapActivityKt instance,
            MapPaddingSetFlowDataSource mapPaddingSetFlowDataSource) {
        instance.mapPaddingSetFlowDataSource = mapPaddingSetFlowDataSource;
    }

    /**
     * Writes onProposalErrorUseCase.
     */
    public static void injectProposalUseCase(MapActivityKt instance, OnProposalErrorUseCase proposalUseCase) {
        instance.onProposalErrorUseCase = proposalUseCase;
    }

    /**
     * Writes the proposalDialogNavigator field.
     */
    public static void injectDialogNavigator(MapActivityKt instance, ProposalDialogHelper dialogNavigator) {
        instance.proposalDialogNavigator = dialogNavigator;
    }

    public static void injectProposalFlowsHandler(MapActivityKt instance, ProposalFlowsHandler proposalFlowsHandler) {
        instance.proposalFlowsHandler = proposalFlowsHandler;
    }

    /**
     * Writes rideCappingBannerVisibleFlowDataSource.
     */
    public static void injectRideCappingDataSource(MapActivityKt instance,
            RideCappingBannerVisibleFlowDataSource rideCappingBannerVisibleFlowDataSource) {
        instance.rideCappingBannerVisibleFlowDataSource = rideCappingBannerVisibleFlowDataSource;
    }

    /**
     * Writes timeslotsNavigator, the last of the thirteen fields that injectMembers sets.
     */
    public static void injectTimeslotsNavigator(MapActivityKt instance, TimeslotErrorNavigator timeslotsNavigator) {
        instance.timeslotsNavigator = timeslotsNavigator;
    }
}
