package via.rider;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import via.rider.activities.ActivityEntryPoint;
import via.rider.activities.ActivityInjector;
import via.rider.activities.ActivityMembersInjector;
import via.rider.activities.BaseRiderActivityInjector;
import via.rider.activities.LoginActivity_GeneratedInjector;
import via.rider.activities.LoginPhoneMembersInjector;
import via.rider.activities.MapActivity_GeneratedInjector;
import via.rider.activities.MapActivityKtMembersInjectorComponent;
import via.rider.activities.ProfileMembersInjector;
import via.rider.activities.RideCreditActivityInjector;
import via.rider.activities.SchedulePickerInjector;
import via.rider.activities.ScreenEntryPoint;
import via.rider.activities.ScreenInjector;
import via.rider.activities.ScreenMembersInjector;
import via.rider.activities.SignUpMembersInjector;
import via.rider.activities.TripRouteTimelineItem;
import via.rider.activities.VerificationCodeMembersInjector;
import via.rider.activities.ViaPassActivityInjector;
import via.rider.activities.favorite.search.FavoriteSearchInjector;
import via.rider.activities.multileg.MultilegRouteComponent;
import via.rider.activities.nextrides.MyNextJourneysComponent;
import via.rider.activities.searchingfordriver.SearchingForDriverInjector;
import via.rider.activities.support.SupportActivityComponent;
import via.rider.activities.support.SupportEntryPoint;
import via.rider.activities.support.SupportInjector;
import via.rider.activities.tickets.TicketsActivityComponent;
import via.rider.common.custom_toaster.CustomToasterProvider;
import via.rider.features.booking_flow.di.BookingFlowComponent;
import via.rider.features.dialog.DialogManagerProvider;
import via.rider.features.history.details.HistoryDetailsInjector;
import via.rider.features.history.list.presentation.HistoryListInjector;
import via.rider.features.idle.di.IdleEntryPoint;
import via.rider.features.map.di.MapDependencies;
import via.rider.features.payments.di.PaymentEntryPoint;
import via.rider.features.proposal.di.ProposalEntryPoint;
import via.rider.features.signup.SignUpFlowEntryPoint;
import via.rider.features.signup.SignUpFlowInjector;
import via.rider.features.splash.ui.SplashInjector;

/**
 * This class declares no members of its own; every method comes from the interfaces listed here.
 * Dropping an injector or entry-point interface removes its methods from the component, and any
 * code that casts the component to that interface then throws ClassCastException. If two
 * interfaces declare the same method name and parameters with incompatible return types, the class
 * does not compile.
 */
public abstract class ViaRiderActivityComponent implements dagger.hilt.android.components.ActivityComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent, ActivityEntryPoint, ActivityInjector,
        ActivityMembersInjector, ScreenEntryPoint, TripRouteTimelineItem, ScreenInjector, ScreenMembersInjector,
        VerificationCodeMembersInjector, LoginActivity_GeneratedInjector, LoginPhoneMembersInjector,
        MapActivityKtMembersInjectorComponent, MapActivity_GeneratedInjector, ProfileMembersInjector, RideCreditActivityInjector,
        SchedulePickerInjector, SignUpMembersInjector, ViaPassActivityInjector, BaseRiderActivityInjector,
        FavoriteSearchInjector, MultilegRouteComponent, MyNextJourneysComponent, SearchingForDriverInjector,
        SupportInjector, SupportEntryPoint, SupportActivityComponent, TicketsActivityComponent, CustomToasterProvider,
        BookingFlowComponent, DialogManagerProvider, HistoryDetailsInjector, HistoryListInjector, IdleEntryPoint,
        MapDependencies, PaymentEntryPoint, ProposalEntryPoint, SignUpFlowInjector, SignUpFlowEntryPoint,
        SplashInjector {
}
