package via.rider.activities;

import dagger.b;

import via.rider.activities.multileg.usecase.IsViaFirstLegUseCase;
import via.rider.activities.multileg.usecase.IsViaLegsCompletedUseCase;
import via.rider.features.authentication.otp.usecase.UserEngagementBootstrapper;
import via.rider.features.booking_flow.BookingFlowErrorHandler;
import via.rider.features.common.use_case.ListenForSubServiceMapActivityBrowseEventUseCase;
import via.rider.features.deeplinks.repository.DeeplinkRepository;
import via.rider.features.dialog.ProposalDialogHelper;
import via.rider.features.home_search_screen.usecase.data_sources.SearchRefreshSignal;
import via.rider.features.proposal.usecase.OnProposalErrorUseCase;
import via.rider.features.ride_capping.usecase.data_source.RideCappingBannerVisibleFlowDataSource;
import via.rider.features.subservices.usecase.HandleSubServiceFlowTypeOnMapActivityUseCase;
import via.rider.features.timeslots.navigator.TimeslotErrorNavigator;
import via.rider.viewmodel.ProposalFlowsHandler;

/**
 * Each static method writes one dependency straight into a field of MapActivityKt. There is no
 * null check, so null is stored as given. A later call replaces the earlier value. Parameter and
 * method names do not always match the field they set, so go by the assignment.
 */
public final class MapActivityKtMembersInjector implements b<MapActivityKt> {

    /**
     * This sets applyAnalyticsUserAttributesForUiTestsUseCase, not a field named after the
     * parameter.
     */
    public static void injectOtpUseCase(MapActivityKt instance, UserEngagementBootstrapper otpUseCase) {
        instance.applyAnalyticsUserAttributesForUiTestsUseCase = otpUseCase;
    }

    /**
     * This sets the field bookingFlowNavigator.
     */
    public static void injectBookingFlowHandler(MapActivityKt instance, BookingFlowErrorHandler bookingFlowHandler) {
        instance.bookingFlowNavigator = bookingFlowHandler;
    }

    public static void injectDeeplinkRepository(MapActivityKt instance, DeeplinkRepository deeplinkRepository) {
        instance.deeplinkRepository = deeplinkRepository;
    }

    public static void injectSubServiceFlowTypeUseCase(MapActivityKt instance,
            HandleSubServiceFlowTypeOnMapActivityUseCase subServiceFlowTypeUseCase) {
        instance.handleSubServiceFlowTypeOnMapActivityUseCase = subServiceFlowTypeUseCase;
    }

    public static void injectMultilegUseCase(MapActivityKt instance, IsViaFirstLegUseCase multilegUseCase) {
        instance.isViaFirstLegUseCase = multilegUseCase;
    }

    public static void injectMultilegRouter(MapActivityKt instance, IsViaLegsCompletedUseCase multilegRouter) {
        instance.isViaLegsCompletedUseCase = multilegRouter;
    }

    public static void injectSubServiceBrowseEventListener(MapActivityKt instance,
            ListenForSubServiceMapActivityBrowseEventUseCase subServiceBrowseEventListener) {
        instance.listenForSubServiceMapActivityBrowseEventUseCase = subServiceBrowseEventListener;
    }

    /**
     * This sets mapPaddingSetFlowDataSource, even though the method name says home search.
     */
    public static void injectHomeSearchDataSource(MapActivityKt instance,
            SearchRefreshSignal mapPaddingSetFlowDataSource) {
        instance.mapPaddingSetFlowDataSource = mapPaddingSetFlowDataSource;
    }

    /**
     * This sets onProposalErrorUseCase.
     */
    public static void injectProposalUseCase(MapActivityKt instance, OnProposalErrorUseCase proposalUseCase) {
        instance.onProposalErrorUseCase = proposalUseCase;
    }

    /**
     * This sets proposalDialogNavigator.
     */
    public static void injectDialogNavigator(MapActivityKt instance, ProposalDialogHelper dialogNavigator) {
        instance.proposalDialogNavigator = dialogNavigator;
    }

    public static void injectProposalFlowsHandler(MapActivityKt instance, ProposalFlowsHandler proposalFlowsHandler) {
        instance.proposalFlowsHandler = proposalFlowsHandler;
    }

    public static void injectRideCappingDataSource(MapActivityKt instance,
            RideCappingBannerVisibleFlowDataSource rideCappingBannerVisibleFlowDataSource) {
        instance.rideCappingBannerVisibleFlowDataSource = rideCappingBannerVisibleFlowDataSource;
    }

    public static void injectTimeslotsNavigator(MapActivityKt instance, TimeslotErrorNavigator timeslotsNavigator) {
        instance.timeslotsNavigator = timeslotsNavigator;
    }
}
