/*
 * Registers each listed view model twice. Binds puts the instance into Hilt's view-model map under
 * its class, and Keys adds that class to the key set. A request checks the key set first: on a hit
 * the provider is taken from the map, otherwise the default factory handles it. Both lists must
 * therefore name the same classes, and one plain binding also supplies RideHistoryDataSource.
 */
package via.rider

import androidx.lifecycle.ViewModel
import via.rider.features.edit_ride_in_wfr.EditRideViewModel
import via.rider.features.share_my_ride.viewmodel.ShareMyRideViewModel
import via.rider.features.delete_account.viewmodel.DeleteAccountViewModel
import via.rider.components.passengers.ExtraPassengersViewModel
import via.rider.features.timeslots.viewmodel.PrescheduleTimeslotsViewModel
import dagger.Module
import dagger.Provides
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap
import dagger.multibindings.IntoMap
import dagger.multibindings.LazyClassKey
import via.rider.features.history.list.data.RideHistoryRepository
import via.rider.features.history.list.domain.RideHistoryDataSource
import via.rider.features.accept_proposals.viewmodel.AcceptProposalViewModel
import via.rider.features.common.accessibility.AccessibilityAnnouncerViewModel
import via.rider.features.signup.viemodel.AddPaymentMethodOnSignupViewModel
import via.rider.features.payments.viewmodel.AddPaymentMethodViewModel
import via.rider.viewmodel.AddressesViewModel
import via.rider.features.booking_flow.viewmodel.BookingFlowViewModel
import via.rider.features.authentication.ui.ChangePasswordViewModel
import via.rider.features.payment_methods.viewmodel.CurrentPaymentMethodViewModel
import via.rider.account.viewmodel.EditAccountInfoViewModel
import via.rider.features.feedback.FeedbackViewModel
import via.rider.viewmodel.FloatingPinViewModel
import via.rider.features.home_search_screen.viewmodel.FocusedFieldViewModel
import via.rider.features.history.list.presentation.HistoryListViewModel
import via.rider.components.components.homescreen_passengers.HomePassengersViewModel
import via.rider.features.timeslots.viewmodel.HomePrescheduleTimeslotsViewModel
import via.rider.features.home_search_screen.viewmodel.HomeSearchViewModel
import via.rider.viewmodel.IdleViewModel
import via.rider.features.im_late.viewmodel.ImLateViewModel
import via.rider.features.home_search_screen.viewmodel.InteractionsViewModel
import via.rider.features.zoom_button.LegacyTripDetailsZoomButtonViewModel
import via.rider.components.pubtrans.linedetails.LineDetailsViewModel
import via.rider.viewmodel.mapactivity.MapActivityViewModel
import via.rider.features.msp.viewmodel.MspSelectionViewModel
import via.rider.activities.nextrides.NextRidesViewModel
import via.rider.features.authentication.otp.ui.OtpLoginVerifyViewModel
import via.rider.features.authentication.otp.ui.OtpLoginViewModel
import via.rider.features.poi.viewmodel.PoiViewModel
import via.rider.viewmodel.PrescheduleViewModel
import via.rider.viewmodel.ProposalViewModel
import via.rider.components.pubtrans.PublicTransportTimetableViewModel
import via.rider.features.timeslots.viewmodel.ReselectTimeslotViewModel
import via.rider.viewmodel.RiderTripViewModel
import via.rider.components.components.select_location_date_cta.SchedulerButtonViewModel
import via.rider.features.home_search_screen.viewmodel.SearchBookingChipsViewModel
import via.rider.activities.searchingfordriver.SearchingForDriverViewModel
import via.rider.features.signup.viemodel.SignupDataViewModel
import via.rider.features.subservices.SubServicesViewModel
import via.rider.features.home_search_screen.viewmodel.SuggestionsListViewModel
import via.rider.viewmodel.ToolbarViewModel
import via.rider.features.proposal_terms_and_conditions.viewmodel.TripBrokeringTermsAndConditionsViewModel
import via.rider.features.tutorial.viewmodel.TutorialOverlayViewModel
import via.rider.features.upcomingrides.view_model.UpcomingRidesBannerViewModel
import via.rider.features.home_search_screen.viewmodel.UserConfigViewModel
import via.rider.features.map_debug.ZoomLevelViewModel

/**
 * The app's @HiltViewModel classes in Hilt's view model map, which the activities' and fragments' default factories
 * (hiltViewModel(), ViewModelProvider) read: [Binds] is a module of the view model component, [Keys] of the activity
 * retained component. Hilt's processor writes this pair for each @HiltViewModel class; the build runs Dagger's alone.
 * (The login screen's two are in LoginViewModelModules.)
 */
object HiltViewModelsModule {
    @Module
    abstract class Binds {
        /**
         * The key is EditRideViewModel's class, and the HiltViewModelMap qualifier keeps this map
         * apart from any other ViewModel map in the graph. Pairs with Keys.editRideViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(EditRideViewModel::class) @HiltViewModelMap
        abstract fun editRideViewModel(viewModel: EditRideViewModel): ViewModel

        /**
         * Pairs with Keys.shareMyRideViewModel(); the map and the key set have to change together.
         */
        @dagger.Binds @IntoMap @LazyClassKey(ShareMyRideViewModel::class) @HiltViewModelMap
        abstract fun shareMyRideViewModel(viewModel: ShareMyRideViewModel): ViewModel

        @dagger.Binds @IntoMap @LazyClassKey(DeleteAccountViewModel::class) @HiltViewModelMap
        abstract fun deleteAccountViewModel(viewModel: DeleteAccountViewModel): ViewModel

        /**
         * If the view model class is internal, this method can be no wider, since a public
         * function may not take an internal parameter type. Pairs with
         * Keys.extraPassengersViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(ExtraPassengersViewModel::class) @HiltViewModelMap
        internal abstract fun extraPassengersViewModel(viewModel: ExtraPassengersViewModel): ViewModel

        @dagger.Binds @IntoMap @LazyClassKey(PrescheduleTimeslotsViewModel::class) @HiltViewModelMap
        abstract fun prescheduleTimeslotsViewModel(viewModel: PrescheduleTimeslotsViewModel): ViewModel

        /**
         * Pairs with Keys.acceptProposalViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(AcceptProposalViewModel::class) @HiltViewModelMap
        abstract fun acceptProposalViewModel(viewModel: AcceptProposalViewModel): ViewModel

        /**
         * Pairs with Keys.accessibilityAnnouncerViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(AccessibilityAnnouncerViewModel::class) @HiltViewModelMap
        abstract fun accessibilityAnnouncerViewModel(viewModel: AccessibilityAnnouncerViewModel): ViewModel

        /**
         * A separate class from AddPaymentMethodViewModel, with its own key. Pairs with
         * Keys.addPaymentMethodOnSignupViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(AddPaymentMethodOnSignupViewModel::class) @HiltViewModelMap
        abstract fun addPaymentMethodOnSignupViewModel(viewModel: AddPaymentMethodOnSignupViewModel): ViewModel

        /**
         * Pairs with Keys.addPaymentMethodViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(AddPaymentMethodViewModel::class) @HiltViewModelMap
        abstract fun addPaymentMethodViewModel(viewModel: AddPaymentMethodViewModel): ViewModel

        /**
         * Pairs with Keys.addressesViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(AddressesViewModel::class) @HiltViewModelMap
        abstract fun addressesViewModel(viewModel: AddressesViewModel): ViewModel

        /**
         * Pairs with Keys.bookingFlowViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(BookingFlowViewModel::class) @HiltViewModelMap
        abstract fun bookingFlowViewModel(viewModel: BookingFlowViewModel): ViewModel

        /**
         * Pairs with Keys.changePasswordViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(ChangePasswordViewModel::class) @HiltViewModelMap
        abstract fun changePasswordViewModel(viewModel: ChangePasswordViewModel): ViewModel

        /**
         * Pairs with Keys.currentPaymentMethodViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(CurrentPaymentMethodViewModel::class) @HiltViewModelMap
        abstract fun currentPaymentMethodViewModel(viewModel: CurrentPaymentMethodViewModel): ViewModel

        /**
         * Pairs with Keys.editAccountInfoViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(EditAccountInfoViewModel::class) @HiltViewModelMap
        abstract fun editAccountInfoViewModel(viewModel: EditAccountInfoViewModel): ViewModel

        /**
         * Pairs with Keys.feedbackViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(FeedbackViewModel::class) @HiltViewModelMap
        abstract fun feedbackViewModel(viewModel: FeedbackViewModel): ViewModel

        /**
         * Pairs with Keys.floatingPinViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(FloatingPinViewModel::class) @HiltViewModelMap
        abstract fun floatingPinViewModel(viewModel: FloatingPinViewModel): ViewModel

        /**
         * Pairs with Keys.focusedFieldViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(FocusedFieldViewModel::class) @HiltViewModelMap
        abstract fun focusedFieldViewModel(viewModel: FocusedFieldViewModel): ViewModel

        /**
         * Internal, like extraPassengersViewModel. Its constructor can rely on the
         * RideHistoryDataSource binding at the end of this module. Pairs with
         * Keys.historyListViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(HistoryListViewModel::class) @HiltViewModelMap
        internal abstract fun historyListViewModel(viewModel: HistoryListViewModel): ViewModel

        /**
         * Pairs with Keys.homePassengersViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(HomePassengersViewModel::class) @HiltViewModelMap
        abstract fun homePassengersViewModel(viewModel: HomePassengersViewModel): ViewModel

        /**
         * A separate key from PrescheduleTimeslotsViewModel. Pairs with
         * Keys.homePrescheduleTimeslotsViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(HomePrescheduleTimeslotsViewModel::class) @HiltViewModelMap
        abstract fun homePrescheduleTimeslotsViewModel(viewModel: HomePrescheduleTimeslotsViewModel): ViewModel

        /**
         * Pairs with Keys.homeSearchViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(HomeSearchViewModel::class) @HiltViewModelMap
        abstract fun homeSearchViewModel(viewModel: HomeSearchViewModel): ViewModel

        /**
         * Pairs with Keys.idleViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(IdleViewModel::class) @HiltViewModelMap
        abstract fun idleViewModel(viewModel: IdleViewModel): ViewModel

        /**
         * Pairs with Keys.imLateViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(ImLateViewModel::class) @HiltViewModelMap
        abstract fun imLateViewModel(viewModel: ImLateViewModel): ViewModel

        /**
         * Pairs with Keys.interactionsViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(InteractionsViewModel::class) @HiltViewModelMap
        abstract fun interactionsViewModel(viewModel: InteractionsViewModel): ViewModel

        /**
         * Pairs with Keys.legacyTripDetailsZoomButtonViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(LegacyTripDetailsZoomButtonViewModel::class) @HiltViewModelMap
        abstract fun legacyTripDetailsZoomButtonViewModel(viewModel: LegacyTripDetailsZoomButtonViewModel): ViewModel

        /**
         * Pairs with Keys.lineDetailsViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(LineDetailsViewModel::class) @HiltViewModelMap
        abstract fun lineDetailsViewModel(viewModel: LineDetailsViewModel): ViewModel

        /**
         * Pairs with Keys.mapActivityViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(MapActivityViewModel::class) @HiltViewModelMap
        abstract fun mapActivityViewModel(viewModel: MapActivityViewModel): ViewModel

        /**
         * Pairs with Keys.mspSelectionViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(MspSelectionViewModel::class) @HiltViewModelMap
        abstract fun mspSelectionViewModel(viewModel: MspSelectionViewModel): ViewModel

        /**
         * Pairs with Keys.nextRidesViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(NextRidesViewModel::class) @HiltViewModelMap
        abstract fun nextRidesViewModel(viewModel: NextRidesViewModel): ViewModel

        /**
         * A separate key from OtpLoginViewModel. Pairs with Keys.otpLoginVerifyViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(OtpLoginVerifyViewModel::class) @HiltViewModelMap
        abstract fun otpLoginVerifyViewModel(viewModel: OtpLoginVerifyViewModel): ViewModel

        /**
         * Pairs with Keys.otpLoginViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(OtpLoginViewModel::class) @HiltViewModelMap
        abstract fun otpLoginViewModel(viewModel: OtpLoginViewModel): ViewModel

        /**
         * Pairs with Keys.poiViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(PoiViewModel::class) @HiltViewModelMap
        abstract fun poiViewModel(viewModel: PoiViewModel): ViewModel

        /**
         * Pairs with Keys.prescheduleViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(PrescheduleViewModel::class) @HiltViewModelMap
        abstract fun prescheduleViewModel(viewModel: PrescheduleViewModel): ViewModel

        /**
         * Pairs with Keys.proposalViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(ProposalViewModel::class) @HiltViewModelMap
        abstract fun proposalViewModel(viewModel: ProposalViewModel): ViewModel

        /**
         * Pairs with Keys.publicTransportTimetableViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(PublicTransportTimetableViewModel::class) @HiltViewModelMap
        abstract fun publicTransportTimetableViewModel(viewModel: PublicTransportTimetableViewModel): ViewModel

        /**
         * Pairs with Keys.reselectTimeslotViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(ReselectTimeslotViewModel::class) @HiltViewModelMap
        abstract fun reselectTimeslotViewModel(viewModel: ReselectTimeslotViewModel): ViewModel

        /**
         * Pairs with Keys.riderTripViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(RiderTripViewModel::class) @HiltViewModelMap
        abstract fun riderTripViewModel(viewModel: RiderTripViewModel): ViewModel

        /**
         * Pairs with Keys.schedulerButtonViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(SchedulerButtonViewModel::class) @HiltViewModelMap
        abstract fun schedulerButtonViewModel(viewModel: SchedulerButtonViewModel): ViewModel

        /**
         * Pairs with Keys.searchBookingChipsViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(SearchBookingChipsViewModel::class) @HiltViewModelMap
        abstract fun searchBookingChipsViewModel(viewModel: SearchBookingChipsViewModel): ViewModel

        /**
         * Pairs with Keys.searchingForDriverViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(SearchingForDriverViewModel::class) @HiltViewModelMap
        abstract fun searchingForDriverViewModel(viewModel: SearchingForDriverViewModel): ViewModel

        /**
         * Pairs with Keys.signupDataViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(SignupDataViewModel::class) @HiltViewModelMap
        abstract fun signupDataViewModel(viewModel: SignupDataViewModel): ViewModel

        /**
         * Pairs with Keys.subServicesViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(SubServicesViewModel::class) @HiltViewModelMap
        abstract fun subServicesViewModel(viewModel: SubServicesViewModel): ViewModel

        /**
         * Pairs with Keys.suggestionsListViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(SuggestionsListViewModel::class) @HiltViewModelMap
        abstract fun suggestionsListViewModel(viewModel: SuggestionsListViewModel): ViewModel

        /**
         * Pairs with Keys.toolbarViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(ToolbarViewModel::class) @HiltViewModelMap
        abstract fun toolbarViewModel(viewModel: ToolbarViewModel): ViewModel

        /**
         * Pairs with Keys.tripBrokeringTermsAndConditionsViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(TripBrokeringTermsAndConditionsViewModel::class) @HiltViewModelMap
        abstract fun tripBrokeringTermsAndConditionsViewModel(viewModel: TripBrokeringTermsAndConditionsViewModel): ViewModel

        /**
         * Pairs with Keys.tutorialOverlayViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(TutorialOverlayViewModel::class) @HiltViewModelMap
        abstract fun tutorialOverlayViewModel(viewModel: TutorialOverlayViewModel): ViewModel

        /**
         * Pairs with Keys.upcomingRidesBannerViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(UpcomingRidesBannerViewModel::class) @HiltViewModelMap
        abstract fun upcomingRidesBannerViewModel(viewModel: UpcomingRidesBannerViewModel): ViewModel

        /**
         * Pairs with Keys.userConfigViewModel().
         */
        @dagger.Binds @IntoMap @LazyClassKey(UserConfigViewModel::class) @HiltViewModelMap
        abstract fun userConfigViewModel(viewModel: UserConfigViewModel): ViewModel

        /**
         * Last map entry. A new view model needs a method here and a matching key in Keys.
         */
        @dagger.Binds @IntoMap @LazyClassKey(ZoomLevelViewModel::class) @HiltViewModelMap
        abstract fun zoomLevelViewModel(viewModel: ZoomLevelViewModel): ViewModel

        /** The ride history that HistoryListViewModel reads. */
        @dagger.Binds
        abstract fun rideHistoryDataSource(repository: RideHistoryRepository): RideHistoryDataSource
    }

    /**
     * Each entry adds its class to Hilt's key set; the Boolean true is never read, only the key
     * matters. A class listed here but missing from Binds makes the Hilt factory throw when it is
     * requested. A class in Binds but not here goes to the default factory, which can't supply
     * injected constructor arguments.
     */
    @Module
    object Keys {
        /**
         * Pairs with Binds.editRideViewModel(). Both lists keep the same order for side-by-side
         * checking, though order has no effect on the map.
         */
        @Provides @IntoMap @LazyClassKey(EditRideViewModel::class) @HiltViewModelMap.KeySet
        fun editRideViewModel(): Boolean = true

        /**
         * Pairs with Binds.shareMyRideViewModel().
         */
        @Provides @IntoMap @LazyClassKey(ShareMyRideViewModel::class) @HiltViewModelMap.KeySet
        fun shareMyRideViewModel(): Boolean = true

        /**
         * Pairs with Binds.deleteAccountViewModel().
         */
        @Provides @IntoMap @LazyClassKey(DeleteAccountViewModel::class) @HiltViewModelMap.KeySet
        fun deleteAccountViewModel(): Boolean = true

        /**
         * Pairs with Binds.extraPassengersViewModel().
         */
        @Provides @IntoMap @LazyClassKey(ExtraPassengersViewModel::class) @HiltViewModelMap.KeySet
        fun extraPassengersViewModel(): Boolean = true

        /**
         * Pairs with Binds.prescheduleTimeslotsViewModel().
         */
        @Provides @IntoMap @LazyClassKey(PrescheduleTimeslotsViewModel::class) @HiltViewModelMap.KeySet
        fun prescheduleTimeslotsViewModel(): Boolean = true

        /**
         * Pairs with Binds.acceptProposalViewModel().
         */
        @Provides @IntoMap @LazyClassKey(AcceptProposalViewModel::class) @HiltViewModelMap.KeySet
        fun acceptProposalViewModel(): Boolean = true

        /**
         * Pairs with Binds.accessibilityAnnouncerViewModel().
         */
        @Provides @IntoMap @LazyClassKey(AccessibilityAnnouncerViewModel::class) @HiltViewModelMap.KeySet
        fun accessibilityAnnouncerViewModel(): Boolean = true

        /**
         * Pairs with Binds.addPaymentMethodOnSignupViewModel().
         */
        @Provides @IntoMap @LazyClassKey(AddPaymentMethodOnSignupViewModel::class) @HiltViewModelMap.KeySet
        fun addPaymentMethodOnSignupViewModel(): Boolean = true

        /**
         * Pairs with Binds.addPaymentMethodViewModel().
         */
        @Provides @IntoMap @LazyClassKey(AddPaymentMethodViewModel::class) @HiltViewModelMap.KeySet
        fun addPaymentMethodViewModel(): Boolean = true

        /**
         * Pairs with Binds.addressesViewModel().
         */
        @Provides @IntoMap @LazyClassKey(AddressesViewModel::class) @HiltViewModelMap.KeySet
        fun addressesViewModel(): Boolean = true

        /**
         * Pairs with Binds.bookingFlowViewModel().
         */
        @Provides @IntoMap @LazyClassKey(BookingFlowViewModel::class) @HiltViewModelMap.KeySet
        fun bookingFlowViewModel(): Boolean = true

        /**
         * Pairs with Binds.changePasswordViewModel().
         */
        @Provides @IntoMap @LazyClassKey(ChangePasswordViewModel::class) @HiltViewModelMap.KeySet
        fun changePasswordViewModel(): Boolean = true

        /**
         * Pairs with Binds.currentPaymentMethodViewModel().
         */
        @Provides @IntoMap @LazyClassKey(CurrentPaymentMethodViewModel::class) @HiltViewModelMap.KeySet
        fun currentPaymentMethodViewModel(): Boolean = true

        /**
         * Pairs with Binds.editAccountInfoViewModel().
         */
        @Provides @IntoMap @LazyClassKey(EditAccountInfoViewModel::class) @HiltViewModelMap.KeySet
        fun editAccountInfoViewModel(): Boolean = true

        /**
         * Pairs with Binds.feedbackViewModel().
         */
        @Provides @IntoMap @LazyClassKey(FeedbackViewModel::class) @HiltViewModelMap.KeySet
        fun feedbackViewModel(): Boolean = true

        /**
         * Pairs with Binds.floatingPinViewModel().
         */
        @Provides @IntoMap @LazyClassKey(FloatingPinViewModel::class) @HiltViewModelMap.KeySet
        fun floatingPinViewModel(): Boolean = true

        /**
         * Pairs with Binds.focusedFieldViewModel().
         */
        @Provides @IntoMap @LazyClassKey(FocusedFieldViewModel::class) @HiltViewModelMap.KeySet
        fun focusedFieldViewModel(): Boolean = true

        /**
         * Pairs with Binds.historyListViewModel(). This method can be public although that one is
         * internal, since only the class literal appears here.
         */
        @Provides @IntoMap @LazyClassKey(HistoryListViewModel::class) @HiltViewModelMap.KeySet
        fun historyListViewModel(): Boolean = true

        /**
         * Pairs with Binds.homePassengersViewModel().
         */
        @Provides @IntoMap @LazyClassKey(HomePassengersViewModel::class) @HiltViewModelMap.KeySet
        fun homePassengersViewModel(): Boolean = true

        /**
         * Pairs with Binds.homePrescheduleTimeslotsViewModel().
         */
        @Provides @IntoMap @LazyClassKey(HomePrescheduleTimeslotsViewModel::class) @HiltViewModelMap.KeySet
        fun homePrescheduleTimeslotsViewModel(): Boolean = true

        /**
         * Pairs with Binds.homeSearchViewModel().
         */
        @Provides @IntoMap @LazyClassKey(HomeSearchViewModel::class) @HiltViewModelMap.KeySet
        fun homeSearchViewModel(): Boolean = true

        /**
         * Pairs with Binds.idleViewModel().
         */
        @Provides @IntoMap @LazyClassKey(IdleViewModel::class) @HiltViewModelMap.KeySet
        fun idleViewModel(): Boolean = true

        /**
         * Pairs with Binds.imLateViewModel().
         */
        @Provides @IntoMap @LazyClassKey(ImLateViewModel::class) @HiltViewModelMap.KeySet
        fun imLateViewModel(): Boolean = true

        /**
         * Pairs with Binds.interactionsViewModel().
         */
        @Provides @IntoMap @LazyClassKey(InteractionsViewModel::class) @HiltViewModelMap.KeySet
        fun interactionsViewModel(): Boolean = true

        /**
         * Pairs with Binds.legacyTripDetailsZoomButtonViewModel().
         */
        @Provides @IntoMap @LazyClassKey(LegacyTripDetailsZoomButtonViewModel::class) @HiltViewModelMap.KeySet
        fun legacyTripDetailsZoomButtonViewModel(): Boolean = true

        /**
         * Pairs with Binds.lineDetailsViewModel().
         */
        @Provides @IntoMap @LazyClassKey(LineDetailsViewModel::class) @HiltViewModelMap.KeySet
        fun lineDetailsViewModel(): Boolean = true

        /**
         * Pairs with Binds.mapActivityViewModel().
         */
        @Provides @IntoMap @LazyClassKey(MapActivityViewModel::class) @HiltViewModelMap.KeySet
        fun mapActivityViewModel(): Boolean = true

        /**
         * Pairs with Binds.mspSelectionViewModel().
         */
        @Provides @IntoMap @LazyClassKey(MspSelectionViewModel::class) @HiltViewModelMap.KeySet
        fun mspSelectionViewModel(): Boolean = true

        /**
         * Pairs with Binds.nextRidesViewModel().
         */
        @Provides @IntoMap @LazyClassKey(NextRidesViewModel::class) @HiltViewModelMap.KeySet
        fun nextRidesViewModel(): Boolean = true

        /**
         * Pairs with Binds.otpLoginVerifyViewModel().
         */
        @Provides @IntoMap @LazyClassKey(OtpLoginVerifyViewModel::class) @HiltViewModelMap.KeySet
        fun otpLoginVerifyViewModel(): Boolean = true

        /**
         * Pairs with Binds.otpLoginViewModel().
         */
        @Provides @IntoMap @LazyClassKey(OtpLoginViewModel::class) @HiltViewModelMap.KeySet
        fun otpLoginViewModel(): Boolean = true

        /**
         * Pairs with Binds.poiViewModel().
         */
        @Provides @IntoMap @LazyClassKey(PoiViewModel::class) @HiltViewModelMap.KeySet
        fun poiViewModel(): Boolean = true

        /**
         * Pairs with Binds.prescheduleViewModel().
         */
        @Provides @IntoMap @LazyClassKey(PrescheduleViewModel::class) @HiltViewModelMap.KeySet
        fun prescheduleViewModel(): Boolean = true

        /**
         * Pairs with Binds.proposalViewModel().
         */
        @Provides @IntoMap @LazyClassKey(ProposalViewModel::class) @HiltViewModelMap.KeySet
        fun proposalViewModel(): Boolean = true

        /**
         * Pairs with Binds.publicTransportTimetableViewModel().
         */
        @Provides @IntoMap @LazyClassKey(PublicTransportTimetableViewModel::class) @HiltViewModelMap.KeySet
        fun publicTransportTimetableViewModel(): Boolean = true

        /**
         * Pairs with Binds.reselectTimeslotViewModel().
         */
        @Provides @IntoMap @LazyClassKey(ReselectTimeslotViewModel::class) @HiltViewModelMap.KeySet
        fun reselectTimeslotViewModel(): Boolean = true

        /**
         * Pairs with Binds.riderTripViewModel().
         */
        @Provides @IntoMap @LazyClassKey(RiderTripViewModel::class) @HiltViewModelMap.KeySet
        fun riderTripViewModel(): Boolean = true

        /**
         * Pairs with Binds.schedulerButtonViewModel().
         */
        @Provides @IntoMap @LazyClassKey(SchedulerButtonViewModel::class) @HiltViewModelMap.KeySet
        fun schedulerButtonViewModel(): Boolean = true

        /**
         * Pairs with Binds.searchBookingChipsViewModel().
         */
        @Provides @IntoMap @LazyClassKey(SearchBookingChipsViewModel::class) @HiltViewModelMap.KeySet
        fun searchBookingChipsViewModel(): Boolean = true

        /**
         * Pairs with Binds.searchingForDriverViewModel().
         */
        @Provides @IntoMap @LazyClassKey(SearchingForDriverViewModel::class) @HiltViewModelMap.KeySet
        fun searchingForDriverViewModel(): Boolean = true

        /**
         * Pairs with Binds.signupDataViewModel().
         */
        @Provides @IntoMap @LazyClassKey(SignupDataViewModel::class) @HiltViewModelMap.KeySet
        fun signupDataViewModel(): Boolean = true

        /**
         * Pairs with Binds.subServicesViewModel().
         */
        @Provides @IntoMap @LazyClassKey(SubServicesViewModel::class) @HiltViewModelMap.KeySet
        fun subServicesViewModel(): Boolean = true

        /**
         * Pairs with Binds.suggestionsListViewModel().
         */
        @Provides @IntoMap @LazyClassKey(SuggestionsListViewModel::class) @HiltViewModelMap.KeySet
        fun suggestionsListViewModel(): Boolean = true

        /**
         * Pairs with Binds.toolbarViewModel().
         */
        @Provides @IntoMap @LazyClassKey(ToolbarViewModel::class) @HiltViewModelMap.KeySet
        fun toolbarViewModel(): Boolean = true

        /**
         * Pairs with Binds.tripBrokeringTermsAndConditionsViewModel().
         */
        @Provides @IntoMap @LazyClassKey(TripBrokeringTermsAndConditionsViewModel::class) @HiltViewModelMap.KeySet
        fun tripBrokeringTermsAndConditionsViewModel(): Boolean = true

        /**
         * Pairs with Binds.tutorialOverlayViewModel().
         */
        @Provides @IntoMap @LazyClassKey(TutorialOverlayViewModel::class) @HiltViewModelMap.KeySet
        fun tutorialOverlayViewModel(): Boolean = true

        /**
         * Pairs with Binds.upcomingRidesBannerViewModel().
         */
        @Provides @IntoMap @LazyClassKey(UpcomingRidesBannerViewModel::class) @HiltViewModelMap.KeySet
        fun upcomingRidesBannerViewModel(): Boolean = true

        /**
         * Pairs with Binds.userConfigViewModel().
         */
        @Provides @IntoMap @LazyClassKey(UserConfigViewModel::class) @HiltViewModelMap.KeySet
        fun userConfigViewModel(): Boolean = true

        /**
         * Last key, for ZoomLevelViewModel. A new view model needs an entry here as well as in
         * Binds.
         */
        @Provides @IntoMap @LazyClassKey(ZoomLevelViewModel::class) @HiltViewModelMap.KeySet
        fun zoomLevelViewModel(): Boolean = true
    }
}
