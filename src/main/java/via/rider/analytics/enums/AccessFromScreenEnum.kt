/*
 * Maps each screen to the text sent as the parameter value; events read value, not the constant's
 * name, so renaming a constant keeps the reported text while editing a string changes it.
 */
package via.rider.analytics.enums

/**
 * The screen an action was started from, as reported in the "access_from_screen" parameter.
 */
enum class AccessFromScreenEnum(val value: String) {
    Account("Account"),
    Billing("Billing"),
    BookRide("Book Ride"),
    Booking("Booking"),
    FreeRides("Free Rides"),
    HomeScreen("Home Screen"),
    InRide("In Ride"),
    Login("Login"),
    MyNextJourneys("My Next Journeys"),
    /**
     * NotAvailable is sent as "N/A", not as its constant name.
     */
    NotAvailable("N/A"),
    PhoneNumberScreen("Phone Number Screen"),
    Proposal("Proposal"),
    RideCredit("Ride Credit"),
    ScanTicket("Scan Ticket"),
    SchedulePicker("Schedule Picker"),
    SetDropoff("Set Dropoff"),
    SetPickup("Set Pickup"),
    Share("Share"),
    SideMenu("Side Menu"),
    SignUp("Sign Up"),
    SignUpInfo("Sign Up Info"),
    SmsVerification("SMS Verification"),
    SupportCenter("Support Center"),
    Tickets("Tickets"),
    /**
     * ViaPassActive is reported as "Pass Active", so its name and text differ.
     */
    ViaPassActive("Pass Active"),
    WaitForRide("Wait For Ride"),
    WelcomeScreen("Welcome Screen"),
    WFR("WFR"),
}
