/*
 * Declares the rider backend calls as Retrofit methods that return a Call for the caller to
 * execute or enqueue. Every method except requestCreditGuardPayment posts an untyped body (Any),
 * so the JSON sent is whatever the passed object serializes to, and only the declared response
 * type fixes how the answer is parsed. Paths start with '/', so Retrofit resolves them from the
 * host root of the base URL and drops any path the base URL has.
 */
package via.rider.frontend

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Tag
import retrofit2.http.Url
import via.rider.frontend.request.LegsDetailsFlowType
import via.rider.frontend.response.LegDetailsResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import via.rider.frontend.response.AddPersonaResponse
import via.rider.frontend.response.AddRideFeedbackResponse
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse
import via.rider.frontend.response.CancelRideProposalResponse
import via.rider.frontend.response.CancelRideResponse
import via.rider.frontend.response.CheckNewAccountValidResponse
import via.rider.frontend.response.ChoosePersonaResponse
import via.rider.frontend.response.DefaultCreditCardResponse
import via.rider.frontend.response.DeletePersonaResponse
import via.rider.frontend.response.ExecuteSupportActionResponse
import via.rider.frontend.response.ExternalLoginValidateResponse
import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.frontend.response.ForgotPasswordResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse
import via.rider.frontend.response.GetCancellationDetailsResponse
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.frontend.response.GetCommuterBenefitsResponse
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.frontend.response.GetRouteResponse
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.frontend.response.MakePurchaseResponse
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.frontend.response.TravelReasonResponse
import via.rider.frontend.response.NewPhoneValidResponse
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.frontend.response.PrescheduledTimeslotsResponse
import via.rider.frontend.response.PriceBreakdownResponse
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.frontend.response.RideFeedbackDetailsResponse
import via.rider.frontend.response.SendAppEventResponse
import via.rider.frontend.response.SetAutoRefillResponse
import via.rider.frontend.response.SetAutoRenewResponse
import via.rider.frontend.response.TippingResponse
import via.rider.frontend.response.UpdatePersonaResponse
import via.rider.frontend.response.UpdateProfileResponse
import via.rider.frontend.response.UsePromoCodeResponse
import via.rider.frontend.response.ValidateEmailForPersonaResponse
import via.rider.frontend.response.ValidatePrescheduledRideResponse
import via.rider.frontend.response.WebVerificationResponse
import via.rider.frontend.response.account.DeleteAccountResponse
import via.rider.frontend.response.account.ReDeleteAccountResponse
import via.rider.frontend.response.tickets.AddExistingTicketResponse
import via.rider.frontend.response.tickets.GetTicketsResponse
import via.rider.frontend.response.tickets.PurchaseTicketsResponse

/** The rider backend: account, city, payments, proposals and rides; every body is JSON. */
interface ViaApi {
    /**
     * Account reads: the rider's account and the rider configuration are two separate paths under
     * /account/rider, each parsed into its own response type.
     */
    @POST("/account/rider/get")
    fun getAccount(@Body body: Any): Call<GetAccountResponse>

    @POST("/account/rider/configuration")
    fun getRiderConfiguration(@Body body: Any): Call<GetRiderConfigurationResponse>

    /**
     * Checks on new account details, an external login and a forgotten password, each answered
     * with its own response class.
     */
    @POST("/account/rider/check_new_account_valid")
    fun checkNewAccountValid(@Body body: Any): Call<CheckNewAccountValidResponse>

    @POST("/account/rider/external_login/validate")
    fun validateExternalLogin(@Body body: Any): Call<ExternalLoginValidateResponse>

    @POST("/account/rider/forgot_password")
    fun forgotPassword(@Body body: Any): Call<ForgotPasswordResponse>

    /**
     * Profile and phone updates. The phone check answers with NewPhoneValidResponse.
     */
    @POST("/account/rider/profile/update")
    fun updateProfile(@Body body: Any): Call<UpdateProfileResponse>

    @POST("/account/rider/phone/validate")
    fun validatePhone(@Body body: Any): Call<NewPhoneValidResponse>

    /**
     * Persona calls share the /account/rider/persona prefix and differ only in the last segment:
     * add, choose, delete, update and validate_email.
     */
    @POST("/account/rider/persona/add")
    fun addPersona(@Body body: Any): Call<AddPersonaResponse>

    @POST("/account/rider/persona/choose")
    fun choosePersona(@Body body: Any): Call<ChoosePersonaResponse>

    @POST("/account/rider/persona/delete")
    fun deletePersona(@Body body: Any): Call<DeletePersonaResponse>

    @POST("/account/rider/persona/update")
    fun updatePersona(@Body body: Any): Call<UpdatePersonaResponse>

    @POST("/account/rider/persona/validate_email")
    fun validateEmailForPersona(@Body body: Any): Call<ValidateEmailForPersonaResponse>

    /**
     * Account deletion and its re_delete variant answer with separate types from the account
     * response package.
     */
    @POST("/account/rider/delete")
    fun deleteAccount(@Body body: Any): Call<DeleteAccountResponse>

    @POST("/account/rider/re_delete")
    fun reDeleteAccount(@Body body: Any): Call<ReDeleteAccountResponse>

    /**
     * From here most paths sit under /ops/rider instead of /account/rider.
     */
    @POST("/ops/rider/promo_code/use")
    fun usePromoCode(@Body body: Any): Call<UsePromoCodeResponse>

    /**
     * Purchase calls cover a purchase and the auto-refill and auto-renew settings, all under
     * /ops/rider/purchase.
     */
    @POST("/ops/rider/purchase/make")
    fun makePurchase(@Body body: Any): Call<MakePurchaseResponse>

    @POST("/ops/rider/purchase/auto_refill/set")
    fun setAutoRefill(@Body body: Any): Call<SetAutoRefillResponse>

    @POST("/ops/rider/purchase/auto_renew/set")
    fun setAutoRenew(@Body body: Any): Call<SetAutoRenewResponse>

    /**
     * Payment calls. Removing a method answers with DefaultCreditCardResponse rather than a
     * removal-specific type.
     */
    @POST("/ops/rider/payment/commuter_benefits/get")
    fun getCommuterBenefits(@Body body: Any): Call<GetCommuterBenefitsResponse>

    @POST("/ops/rider/payment/method/remove")
    fun removePaymentMethod(@Body body: Any): Call<DefaultCreditCardResponse>

    @POST("/ops/rider/payment/method/get_available")
    fun getAvailablePaymentMethods(@Body body: Any): Call<GetAvailablePaymentMethodsResponse>

    /**
     * Configuration reads: the feature toggles and the share configurations.
     */
    @POST("/ops/rider/feature_toggles/get")
    fun getFeatureToggles(@Body body: Any): Call<FeatureTogglesResponse>

    @POST("/ops/rider/share_configurations/get")
    fun getShareConfigurations(@Body body: Any): Call<GetShareConfigurationsResponse>

    /**
     * These four paths start with /rider, without the /ops prefix: passenger types, concessions
     * get and set, and timeslot methods.
     */
    @POST("/rider/trip/plusonetypes/get")
    fun getPassengersTypes(@Body body: Any): Call<GetPassengersTypesResponse>

    @POST("/rider/concessions/get")
    fun getConcessions(@Body body: Any): Call<GetConcessionsResponse>

    @POST("/rider/concessions/set")
    fun setConcession(@Body body: Any): Call<SetConcessionResponse>

    @POST("/rider/trip/timeslots_methods")
    fun getTimeslotsMethods(@Body body: Any): Call<PrescheduledTimeslotsMethodsResponse>

    /**
     * Prescheduled timeslots come from the proposal prefix, apart from the timeslot methods call
     * above.
     */
    @POST("/ops/rider/proposal/prescheduled/timeslots")
    fun getPrescheduledTimeslots(@Body body: Any): Call<PrescheduledTimeslotsResponse>

    /**
     * City calls: the service area polygons, answered as ServiceAreaResponse, and the city itself.
     */
    @POST("/ops/rider/city/polygon/get")
    fun getPolygons(@Body body: Any): Call<ServiceAreaResponse>

    /**
     * The only call here with a header next to its body: timeoutMillis goes out as a "timeout"
     * request header.
     */
    @POST("/ops/rider/city/get")
    fun getCity(@Body body: Any, @Header("timeout") timeoutMillis: Long): Call<GetCityResponse>

    /**
     * Recurring prescheduled rides are validated, booked, edited, fetched and cancelled under one
     * prefix. Book and edit share PrescheduledRecurringRideResponse.
     */
    @POST("/ops/rider/proposal/prescheduled/recurring/validate")
    fun validatePrescheduledRide(@Body body: Any): Call<ValidatePrescheduledRideResponse>

    @POST("/ops/rider/proposal/prescheduled/recurring/book")
    fun bookPrescheduledRecurringRide(@Body body: Any): Call<PrescheduledRecurringRideResponse>

    @POST("/ops/rider/proposal/prescheduled/recurring/edit")
    fun editPrescheduledRecurringRide(@Body body: Any): Call<PrescheduledRecurringRideResponse>

    @POST("/ops/rider/proposal/prescheduled/recurring/get")
    fun getPrescheduledRecurringSeriesRides(@Body body: Any): Call<PrescheduledRecurringSeriesRidesResponse>

    @POST("/ops/rider/proposal/prescheduled/recurring/cancel")
    fun cancelPrescheduledRecurringSeriesRide(@Body body: Any): Call<CancelPrescheduledRecurringSeriesRideResponse>

    @POST("/ops/rider/proposal/price_breakdown")
    fun getPriceBreakdown(@Body body: Any): Call<PriceBreakdownResponse>

    /**
     * Sends an app event to the server. The answer parses as SendAppEventResponse.
     */
    @POST("/ops/rider/app_event/send")
    fun sendAppEvent(@Body body: Any): Call<SendAppEventResponse>

    /**
     * Cancellation calls: a proposal, a ride, and the fee details under ride/cancel/fee.
     */
    @POST("/ops/rider/proposal/cancel")
    fun cancelRideProposal(@Body body: Any): Call<CancelRideProposalResponse>

    @POST("/ops/rider/ride/cancel")
    fun cancelRide(@Body body: Any): Call<CancelRideResponse>

    @POST("/ops/rider/ride/cancel/fee")
    fun getCancellationDetails(@Body body: Any): Call<GetCancellationDetailsResponse>

    /**
     * The response type is written with its full package, via.rider.frontend.entity.im_late,
     * instead of being imported.
     */
    @POST("/ops/rider/ride/details/get")
    fun getRideDetails(@Body body: Any): Call<via.rider.frontend.entity.im_late.GetRideDetailsResponse>

    /**
     * Trip information reads: route, manual selection whitelists, travel reasons, public transit
     * timetable and line info. Line info names its response type in full.
     */
    @POST("/ops/rider/route/get")
    fun getRoute(@Body body: Any): Call<GetRouteResponse>

    @POST("/ops/rider/city/manual_selection_whitelists/get")
    fun getManualSelectionWhitelists(@Body body: Any): Call<ManualSelectionWhitelistsResponse>

    @POST("/ops/rider/travel_reasons/get")
    fun getTravelReasons(@Body body: Any): Call<TravelReasonResponse>

    @POST("/ops/rider/public_transit/timetable/get")
    fun getPublicTransportTimetable(@Body body: Any): Call<PublicTransportTimetableResponse>

    @POST("/ops/rider/trip/line/get")
    fun getLineInfo(@Body body: Any): Call<via.rider.frontend.response.GetLineInfoResponse>

    /**
     * After-ride calls: feedback details, post-ride data, adding feedback and tipping.
     */
    @POST("/ops/rider/ride/feedback/details")
    fun getRideFeedbackDetails(@Body body: Any): Call<RideFeedbackDetailsResponse>

    @POST("/ops/rider/ride/post_ride_data/get")
    fun getPostRideData(@Body body: Any): Call<via.rider.frontend.response.PostRideDataResponse>

    @POST("/ops/rider/ride/feedback/add")
    fun addRideFeedback(@Body body: Any): Call<AddRideFeedbackResponse>

    @POST("/ops/rider/ride/tip")
    fun tip(@Body body: Any): Call<TippingResponse>

    /**
     * Runs the support action the body describes.
     */
    @POST("/ops/rider/support/action/execute")
    fun executeSupportAction(@Body body: Any): Call<ExecuteSupportActionResponse>

    /**
     * Web verification details, parsed as WebVerificationResponse.
     */
    @POST("/ops/rider/web_verification/details")
    fun getWebVerificationDetails(@Body body: Any): Call<WebVerificationResponse>

    /** The flow type rides along as a tag so interceptors can tell the callers apart. */
    @POST("/ops/rider/trip/legs_details")
    fun getLegsDetails(@Body body: Any, @Tag flowType: LegsDetailsFlowType?): Call<LegDetailsResponse>

    /** Sends a deal (XML) to the CreditGuard relay at [url]; the answer is XML text. */
    @FormUrlEncoded
    @POST
    fun requestCreditGuardPayment(@Url url: String, @Field("sessionId") sessionId: String, @Field("int_in") dealXml: String): Call<String>

    /**
     * Ticket calls for listing, adding an existing ticket and purchasing, all under
     * /ops/rider/tickets.
     */
    @POST("/ops/rider/tickets/get")
    fun getTickets(@Body body: Any): Call<GetTicketsResponse>

    @POST("/ops/rider/tickets/add_existing")
    fun addExistingTicket(@Body body: Any): Call<AddExistingTicketResponse>

    @POST("/ops/rider/tickets/purchase")
    fun purchaseTickets(@Body body: Any): Call<PurchaseTicketsResponse>
}
