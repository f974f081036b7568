package via.rider.activities

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import via.rider.start.AppStart
import java.io.File

/** The home map's jobs as a rider reaches them from the logged-in map. */
@RunWith(AppStart.Runner::class)
class MapJobsTest {
    /** Back on the proposal asks whether to cancel it: the activity's dialog queue shows the dialog while the map is resumed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun backOnProposalShowsQueuedCancelDialog() {
        val lines = start("$LOGIN;tapText:Where;wait:2000;type:drawerContainer=Harbour;wait:3000;tapText:Harbour@1;wait:6000;back;wait:2000")
        assertTrue(lines.joinToString("\n"), "dialog" in lines && lines.any { it.startsWith("compose \"Cancel your ride request?\"") })
    }

    /** M2: after a login, the side menu's header names the logged-in rider (the account the city's sync loaded). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sideMenuHeaderNamesRider() {
        val lines = start("$LOGIN;tap:menuDrawer;wait:1000")
        assertTrue(lines.joinToString("\n"), lines.any { "#menuTopLayout" in it } && lines.any { "#drawer_username \"Rider " in it })
    }

    /** M11: a custom favorite added from the side menu's favorites is deleted with its row's delete button. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun customFavoriteIsDeleted() {
        val lines = start("$LOGIN;tap:menuDrawer;wait:1000;tapText:Favorites;wait:3000;tap:toolbar_add_favorite;wait:3000;type:favoritesAddressView=Gym;tap:pu_do_card_view;wait:1000;" +
            "type:favoritesAddressView=Harbour Road 12;wait:4000;tap:favorite_suggestion_name;wait:3000;tap:set_favorite_button;wait:4000;tap:favorite_delete@-1;wait:2000;tapText:Confirm;wait:2000")
        assertTrue(lines.joinToString("\n"), lines.first().endsWith("FavoritesActivity") && lines.none { "\"Gym\"" in it } && lines.any { "\"Set work address\"" in it })
    }

    /** The toolbar's menu button opens the side menu, and its "Ride history" entry opens the history. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun menuButtonOpensSideMenuEntry() {
        val lines = start("$LOGIN;tap:menuDrawer;wait:1000;tapText:Ride history;wait:3000")
        assertTrue(lines.take(3).joinToString("\n"), lines.first().endsWith("HistoryActivity"))
    }

    /** A pickup typed into the home search's pickup field lists the backend's results for it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickupSearchListsResults() {
        val lines = start("$LOGIN;tapText:Pickup@1;wait:2000;type:drawerContainer=Main Street 5;wait:3000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Results\"") })
    }

    /** "Where to?" opens the search full screen (the device's status bar apart): its header shows at the top, and "Set on map" below. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun whereToOpensFullScreenSearch() {
        val lines = start("$LOGIN;tapText:Where to?;wait:3000")
        assertTrue(lines.joinToString("\n"), lines.any { Regex("compose \"Where to\\?\" @\\d+,(\\d+) ").find(it)?.groupValues?.get(1)?.toInt() in 1..80 } && lines.any { it.startsWith("compose \"Set on map\"") })
    }

    /** In a city with timetables, a tap on a stop shows its next departures, each to be picked up after (the stop's details arriving late, over a slow network). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun transitStopShowsTimetable() {
        val lines = start("$LOGIN;wait:3000;marker:1;wait:Line 1", "backend.timetables" to "on", "backend.latency_ms" to "300")
        fun at(text: String) = lines.first { text in it }.substringAfter(" @").substringBefore(" ")
        assertTrue(lines.joinToString("\n"), lines.any { "#title \"Line 1\"" in it } && lines.any { "\"Pick me up after this one\"" in it } &&
            setOf(at("#title \"Line 1\""), at("#subtitle \"City Transit\""), at("#lineBadgeView")).size == 3)
    }

    /** A drag of the map moves the pickup there: the pickup field and the set-pickup button show the backend's address of the new pin. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dragMovesPickup() {
        val lines = start("$LOGIN;drag:40.7306,-73.9866;wait:3000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"40.7306\"") } &&
            lines.zipWithNext().any { (row, text) -> "#llPickUpLocation" in row && "TextView \"40.7306\"" in text })
    }

    /** The side menu's favorites: Home's picker saves the dragged-to pin, and Home, tapped again, opens its picker there (not at the rider). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun homeFavoriteSavedAtPin() {
        val lines = start("$LOGIN;tap:menuDrawer;wait:1000;tapText:Favorites;wait:3000;row:custom_favorites_list@1;wait:3000;drag:40.7306,-73.9866;wait:2000;click:set_favorite_button;wait:4000;row:custom_favorites_list@1;wait:4000")
        assertTrue(lines.joinToString("\n"), lines.first().endsWith("FavoritePickerActivity") && lines.any { "EditText \"40.7306" in it })
    }

    /** In a city without timetables, a tap on a stop opens its details, to be confirmed as the pickup. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun stopShowsDetails() {
        val lines = start("$LOGIN;wait:3000;marker:1;wait:5000")
        assertTrue(lines.joinToString("\n"), lines.any { "\"Confirm pickup\"" in it && "outside" !in it && "zero-size" !in it })
    }

    /** A stop confirmed on its details becomes the pickup: the home search, shown again, keeps it (not the rider's location), and the view above it names it (not "Loading"). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun confirmedStopStaysPickup() {
        val lines = start("$LOGIN;wait:3000;marker:1;wait:5000;tapText:Confirm pickup;wait:6000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Stop 40.713, -74.006\"") } && lines.none { "\"Confirm pickup\"" in it }
            && lines.any { it.startsWith("com.google.android.material.textview.MaterialTextView \"Stop 40.713, -74.006\"") })
    }

    /** With the pickup set on the map, a stop tapped while the drop-off is chosen, confirmed on its details, is the drop-off: the ride's proposal follows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun confirmedStopIsDropoff() {
        val lines = start("$LOGIN;drag:40.7306,-73.9866;wait:5000;tap:btnSetPickup;wait:5000;marker:1;wait:6000;tapText:Confirm drop-off;wait:8000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Book ride") } && lines.none { "\"Confirm drop-off\"" in it })
    }

    /** In a city with sub-services, the map offers them, and the one the rider chooses shows on the map's sub-service button. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun chosenSubServiceShowsOnMap() {
        val lines = start("$LOGIN;wait:3000;tapText:Paratransit;wait:3000", "backend.sub_services" to "on")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Paratransit\"") } && "dialog" !in lines)
    }

    /** M7 on the 320x470 screen: the chooser that opens itself after login shows all of its services (the last one's description too). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun subServiceChooserShowsWhole() {
        val lines = start("$LOGIN;wait:3000", "backend.sub_services" to "on")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Paratransit in the city\"") && !it.endsWith("zero-size") })
    }

    /** In a city with set pickup points, a pickup dragged to the airport waits for one of its points; the point chosen brings the proposal. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun airportPickupTakesChosenSetPoint() {
        val lines = start("$LOGIN;drag:40.6413,-73.7781;wait:5000;tapText:Where to?;wait:2000;type:drawerContainer=Harbour Road 12;wait:3000;tapText:Harbour Road 12@1;wait:8000;tapText:Terminal 2;wait:8000", "backend.manual_selection" to "on")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Book ride") })
    }

    /** A pickup dragged out of the service area disables the pin, whose bubble says so. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pickupDraggedOutOfZoneShowsBubble() {
        val lines = start("$LOGIN;drag:82.0,0.0;wait:6000")
        assertTrue(lines.joinToString("\n"), lines.any { "\"Outside service area\"" in it && "zero-size" !in it })
    }

    /** T12: the side menu's "Send feedback" opens the support email, the app's logs attached (the email app is another app). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sendFeedbackOpensSupportEmail() {
        val out = via.rider.features.trip_details.runTrip(emptyMap(), "$LOGIN;tap:menuDrawer;wait:1000;tapText:Send feedback;wait:3000").out
        assertTrue(out, "waiting for another app: Intent { act=android.intent.action.CHOOSER" in out && "application/zip" in out)
    }

    /** In a city with timetables, a departure tapped on a stop's timetable shows its line's details: the line's stops to Central Station, its route through the stop drawn on the map. Back brings the timetable again, its departure opens the details again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun departureShowsLineDetails() {
        val lines = start("$LOGIN;wait:3000;marker:1;wait:5000;row:rvTimetable@1;wait:5000;back;row:rvTimetable@1;wait:5000", "backend.timetables" to "on")
        assertTrue(lines.joinToString("\n"), lines.count { "#tvStopName" in it && "outside" !in it && "zero-size" !in it } >= 2 && lines.any { it.startsWith("map polyline") && " 40.71300,-74.00600" in it } &&
            lines.none { "\"Confirm pickup\"" in it })
    }

    /** With the pickup set, the drop-off stop's name opens its full timetable, and a departure picked there makes the stop the drop-off: the ride's proposal shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun fullTimetableDepartureIsDropoff() {
        val lines = start("$LOGIN;drag:40.7306,-73.9866;wait:5000;tap:btnSetPickup;wait:5000;marker:1;wait:6000;tap:tvTimetableTitle;wait:5000;tap:btnSelectDeparture@1;wait:Book ride", "backend.timetables" to "on")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Book ride") })
    }

    /** With the pickup set, a drop-off dragged to on the map ("Where to?", "Set on map") and set there brings the ride's proposal. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun dropoffSetOnMap() {
        val lines = start("$LOGIN;drag:40.7306,-73.9866;wait:5000;tap:btnSetPickup;wait:5000;tapText:Where to?;wait:2000;tapText:Set on map;wait:2000;drag:40.7484,-73.9857;wait:5000;tap:btnSetDropoff;wait:8000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("compose \"Book ride") })
    }

    /** The side menu's close button closes the menu (not the home map's drawer under it). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun menuCloseButtonClosesSideMenu() {
        val lines = start("$LOGIN;tap:menuDrawer;wait:1000;tap:menu_close_btn;wait:2000")
        assertTrue(lines.joinToString("\n"), lines.none { it.contains("#menuTopLayout") } && lines.any { it.startsWith("compose \"Where to?\"") })
    }

    /** M13: the home search tutorial shows over the home drawer at the first open; a tap on it closes it, and the search stays. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun homeTutorialShowsUntilTapped() {
        val lines = start("$LOGIN;wait:3000;tapText:Plan your trip;wait:1000")
        assertTrue(lines.joinToString("\n"), lines.none { "\"Plan your trip\"" in it } && lines.any { it.startsWith("compose \"Where to?\"") })
    }

    /** Runs the start command with these steps (and the backend's settings) and gives the views it left shown. */
    private fun start(actions: String, vararg settings: Pair<String, String>): List<String> {
        (settings.toList() + ("app.actions" to actions)).forEach { (name, value) -> System.setProperty(name, value) }
        try { AppStart().start() } finally { (settings.map { it.first } + "app.actions").forEach { System.clearProperty(it) } }
        return File("target/app-start/views.txt").readLines().map { it.trim() }
    }

    private companion object {
        const val LOGIN = "wait:2000;tap:btnGetStarted;type:emailLoginView=rider@example.com;type:passwordLoginView=secret1;click:toolbar_button;wait:5000"
    }
}
