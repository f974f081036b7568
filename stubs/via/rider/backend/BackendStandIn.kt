/*
 * Stand-in for the rider backend. The real backend dispatches vehicles and is not part of this
 * project; this is a plain HTTP server (OkHttp's MockWebServer) on 127.0.0.1 that answers the
 * paths the app calls with JSON built from the request: an account for whoever logs in, the
 * rider configuration and the city, a proposal for the origin and destination sent, a ride for a
 * booked proposal, the history of the rides booked, and an error body where a request is invalid.
 * The app reaches it through the string resource default_server_base_url (http://127.0.0.1:8080/).
 */
package via.rider.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

object BackendStandIn : Dispatcher() {
    private val mapper = ObjectMapper()
    private val ids = AtomicLong(1000)
    /** Rider id by email or phone, and each rider's profile as sent at login or sign-up. */
    private val riders = ConcurrentHashMap<String, Long>()
    private val profiles = ConcurrentHashMap<Long, Map<String, Any?>>()
    /** Each rider's personas by persona id, and the one chosen. */
    private val personas = ConcurrentHashMap<Long, MutableMap<Long, Map<String, Any?>>>()
    private val activePersona = ConcurrentHashMap<Long, Long>()
    /** The consents each rider gave at sign-up (consent type to GRANTED or REJECTED), which the account carries. */
    private val consents = ConcurrentHashMap<Long, Map<String, Any?>>()
    private val proposals = ConcurrentHashMap<Long, Map<String, Any?>>()
    private val rides = CopyOnWriteArrayList<Map<String, Any?>>()
    /** Places found by a search, by place id, and the centre of the city the rider was last in. */
    private val places = ConcurrentHashMap<String, Map<String, Double>>()
    @Volatile private var cityCenter: Map<String, Double>? = null
    /** Each rider's payment methods by method id, in the order added. */
    private val paymentMethods = ConcurrentHashMap<Long, MutableMap<Long, Map<String, Any?>>>()
    private var server: MockWebServer? = null
    /** Each rider's push token, as the app last uploaded it (the notification service sends pushes to it). */
    val pushTokens = ConcurrentHashMap<Long, String>()
    /** The requests answered, "METHOD path" in order of arrival (a job's calls, for whoever follows them). */
    val requests = CopyOnWriteArrayList<String>()
    private const val CITY_ID = 1L
    /** The airport of a city with set pickup points (manual_selection=on). */
    private val AIRPORT = 40.6413 to -73.7781
    /** The sub-services of a city that has them (sub_services=on): type and name. */
    private val SUB_SERVICES = listOf("on_demand" to "On demand", "paratransit" to "Paratransit")
    /** An email address the service accepts: a name, an @ and a domain with a dot. */
    private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(port: Int = 8080): MockWebServer = server ?: MockWebServer().also {
        it.dispatcher = this
        // A server started anew keeps the real time; a run's `clock:` steps move it on from there.
        clockShiftSeconds = 0
        // It starts with no riders, rides or cards either: each run (a test) finds the service as new, whatever ran before it.
        ids.set(1000); deviceRider = null; cityCenter = null
        listOf(riders, profiles, personas, activePersona, consents, proposals, places, paymentMethods, pushTokens, journeys, tickets, credit, codesUsed, passwords,
            concessionsOn, webCards, smsCodes, challenges).forEach { state -> state.clear() }
        rides.clear(); autoRefill.clear(); deletions.clear()
        it.start(InetAddress.getByName("127.0.0.1"), port)
        server = it
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        // The socket closes at once; a reply still being written when the run ends is dropped (MockWebServer gives up after 5 s).
        runCatching { server?.shutdown() }
        server = null
    }

    class Invalid(message: String, val error: String = "TException", val announcement: Map<String, Any?>? = null) : Exception(message)
    class NotFound : Exception()

    override fun dispatch(request: RecordedRequest): MockResponse = (try {
        val body = request.body.readUtf8().let { if (it.isBlank()) mapper.createObjectNode() else mapper.readTree(it) }
        if (body !is ObjectNode) throw Invalid("The request body is not a JSON object")
        // A GET carries its parameters in the query and the rider in the x-via-rider-id header; the handlers read both from the body.
        if (request.method == "GET") request.requestUrl?.let { url ->
            url.queryParameterNames.forEach { body.put(it, url.queryParameterValues(it).joinToString(",")) }
            (request.getHeader("x-via-rider-id")?.toLongOrNull() ?: deviceRider)?.let { body.putObject("whos_asking").put("id", it) }
        } else riderIdOrNull(body)?.let { deviceRider = it }
        request.getHeader("x-via-g-recaptcha-response")?.let { body.put("recaptcha_response", it) }
        val path = request.requestUrl?.encodedPath ?: "/"
        requests += "${request.method} $path"
        if (path.startsWith("/sso/")) sso(path, body)
        else if (path.startsWith("/tickets/") && path.endsWith(".png")) ticketImage(path.removePrefix("/tickets/").removeSuffix(".png"))
        else if (path.startsWith("/web/add_payment_method")) billingPage(path, body)
        else if (path == "/3ds/challenge") MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>Confirm the payment of $${challenges[body.path("session").asText()] ?: throw Invalid("No such payment session")}" +
            "<a href=\"riderapp.example.adyen://adyen?redirectResult=AUTHORISED\">Confirm</a><a href=\"riderapp.example.adyen://adyen?redirectResult=REFUSED\">Cancel</a></body></html>")
        else json(200, answer(path, body) + ("uuid" to UUID.randomUUID().toString())).apply {
            // -Dbackend.latency_ms: each answer takes that long to arrive, as over a phone's slow network.
            setting("latency_ms")?.let { setHeadersDelay(it.toLong(), java.util.concurrent.TimeUnit.MILLISECONDS) }
        }
    } catch (e: Invalid) {
        json(400, mapOf("error" to e.error, "message" to e.message, "announcement" to (e.announcement ?: errorAnnouncement(e.message)), "uuid" to UUID.randomUUID().toString()))
    } catch (e: com.fasterxml.jackson.core.JsonProcessingException) {
        json(400, mapOf("error" to "TException", "message" to "Malformed JSON", "uuid" to UUID.randomUUID().toString()))
    } catch (e: NotFound) {
        MockResponse().setResponseCode(404)
    }).apply {
        // -Dbackend.proposal_delay_ms: the city's proposals take that long to be planned, and so does a ride it refuses once planned.
        if (request.requestUrl?.encodedPath.orEmpty().let { it.endsWith("/proposal/get") || it.endsWith("/proposal/prescheduled/recurring/validate") })
            setting("proposal_delay_ms")?.let { setHeadersDelay(it.toLong(), java.util.concurrent.TimeUnit.MILLISECONDS) }
    }

    private fun json(code: Int, value: Any) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(mapper.writeValueAsString(value))

    private fun answer(path: String, body: JsonNode): Map<String, Any?> = when {
        path.endsWith("/account/rider/login") || path.endsWith("/account/rider/create") -> recaptchaChecked(path, body)
        path.endsWith("/login") || path.endsWith("/account/rider/create") || path.endsWith("/external_login/validate") -> login(path, body)
        path.endsWith("/account/rider/get") -> account(riderId(body))
        path.endsWith("/account/rider/profile/update") -> updateProfile(riderId(body), body.path("rider_profile"))
        path.contains("/account/rider/persona/") -> persona(path.substringAfterLast('/'), riderId(body), body)
        path.endsWith("/account/rider/forgot_password") ->
            mapOf("message" to (body.path("identifier").textValue()?.takeIf { it.isNotBlank() } ?: throw Invalid("An email or phone is required")))
        path.endsWith("/account/rider/phone/validate") -> {
            if (body.path("national_number").asText().isBlank()) throw Invalid("A phone number is required")
            mapOf("should_verify_phone" to false)
        }
        // The passenger and luggage types a ride may take (the city has no plus-one types), up to its passenger cap; a ride_id names a booked ride.
        path.endsWith("/ride/passengers_and_luggage/options") -> {
            body.path("ride_id").takeIf { it.isNumber }?.let { id -> if (rides.none { it["ride_id"] == id.asLong() }) throw Invalid("No such ride") }
            mapOf("title" to "Passengers", "passenger_types" to emptyList<Any>(), "luggage_types" to emptyList<Any>(),
                "max_passengers_capacity" to (setting("max_passengers")?.toInt() ?: 1), "max_luggage_capacity" to 0, "done_button_text" to "Done")
        }
        path.endsWith("/rider/trip/plusonetypes/get") -> mapOf("plus_one_type_passengers" to emptyList<Any>(), "plus_one_type_items" to emptyList<Any>())
        path.endsWith("/rider/trip/timeslots_methods") -> timeslotMethods(body)
        path.endsWith("/proposal/cancel") -> {
            proposals.remove(body.path("proposal_id").asLong()) ?: throw Invalid("No such proposal")
            emptyMap()
        }
        path.endsWith("/ride/cancel/fee") -> {
            if (rides.none { it["ride_id"] == body.path("ride_id").asLong() && it["rider_id"] == riderId(body) }) throw Invalid("No such ride")
            // A city that charges for a cancellation (-Dbackend.cancellation_fee=2.50) names the fee and explains it; any other charges none.
            val fee = setting("cancellation_fee")?.let { "$%.2f".format(it.toDouble()) }
            mapOf("cancellation" to mapOf("cancellation_fee" to fee, "fee_explanation" to fee?.let { "Cancelling this ride now costs a $it cancellation fee." }))
        }
        path.endsWith("/account/rider/configuration") -> mapOf("integrations" to emptyMap<String, Any>()) + authConfiguration() + supportConfiguration() + accountConfiguration() + mapOf("menu_metadata" to menuMetadata())
        path.endsWith("/check_new_account_valid") -> newAccountCheck(body)
        path.endsWith("/city/get") -> mapOf("city_info" to city(body.path("location")))
        path.endsWith("/city/polygon/get") -> serviceArea()
        path.endsWith("/city/manual_selection_whitelists/get") -> manualSelectionWhitelists(body)
        // Map searches go through the backend's geocoding proxy (the app reads google_proxy_enabled), not to Google directly.
        // A city that lets riders book on its kiosk tablets (-Dbackend.kiosk_booking=on) says so, as does one that books ahead
        // (-Dbackend.prescheduling=on), takes more riders a booking (-Dbackend.max_passengers=4) or refills ride credit from the
        // default payment method (-Dbackend.auto_refill=on).
        path.endsWith("/feature_toggles/get") -> mapOf("feature_toggles" to emptyMap<String, Boolean>(), "google_proxy_enabled" to true, "show_additional_support_options" to true, "show_poi_overlay" to true,
            "allow_kiosk_booking" to (setting("kiosk_booking") == "on")) +
            // A city that books rides only ahead (-Dbackend.block_on_demand=on) blocks on-demand booking, without v3.
            listOfNotNull(("allow_prescheduling_rides" to true).takeIf { setting("prescheduling") == "on" || setting("block_on_demand") == "on" }, ("prescheduling_v3_enabled" to true).takeIf { setting("prescheduling") == "on" },
            ("block_on_demand_booking" to true).takeIf { setting("block_on_demand") == "on" },
            // A city that asks riders their travel reason (-Dbackend.travel_reasons=Work,...) or their pickup and drop-off notes (-Dbackend.ride_notes=on).
            ("show_travel_reason_popup" to true).takeIf { travelReasons().isNotEmpty() }, ("pickup_and_dropoff_notes_enabled" to true).takeIf { setting("ride_notes") == "on" },
            setting("max_passengers")?.let { "max_allowed_passengers_count" to it.toInt() }, setting("max_cards")?.let { "max_num_of_cc" to it.toInt() },
            ("verify_with_3ds" to true).takeIf { setting("3ds") == "on" }, ("auto_refill_with_default_pm_enabled" to true).takeIf { setting("auto_refill") == "on" })
        path.endsWith("/proposal/get") -> proposal(body)
        path.endsWith("/ride/book") || path.endsWith("/proposal/accept") -> book(body)
        path.endsWith("/proposal/prescheduled/recurring/validate") -> prescheduledProposals(body)
        path.endsWith("/proposal/prescheduled/recurring/book") -> bookPrescheduled(body)
        path.endsWith("/travel_reasons/get") -> mapOf("travel_reasons" to travelReasons())
        path.startsWith("/ops/rider/payment/method/") || path.startsWith("/ops/rider/payment/session/") ||
            path.startsWith("/ops/rider/payment/provider/") || path.endsWith("/payment/commuter_benefits/get") -> payment(path.substringAfter("/ops/rider/payment/"), body)
        path.endsWith("/payment/history") -> paymentHistory(body)
        path.endsWith("/ride/history/details") -> mapOf("ride_details" to historyDetails(ownRide(body)))
        path.endsWith("/ride/history") -> mapOf("rides" to rides.filter { it["rider_id"] == riderIdOrNull(body) })
        path == "/ops/rider/rides" -> upcomingRides(body)
        path.endsWith("/proposal/prescheduled/recurring/get") -> nextRides(body)
        path.endsWith("/proposal/prescheduled/recurring/edit") -> moveRide(body)
        path.endsWith("/heartbeat") -> heartbeat(body)
        path.endsWith("/ops/rider/route/get") -> route(body)
        path.endsWith("/ride/cancel") -> mapOf("cancelled" to rides.removeIf { it["ride_id"] == body.path("ride_id").asLong() })
        path.startsWith("/geocoding-service/") -> geocode(path.substringAfterLast('/'), body)
        path.startsWith("/layers/") -> layers(path.substringAfter("/layers/"), body)
        path.endsWith("/public_transit/timetable/get") -> timetable(body)
        path.endsWith("/trip/line/get") -> line(body)
        path.startsWith("/ops/rider/tickets/") -> tickets(path.substringAfter("/ops/rider/tickets/"), body)
        // A booked ride of the asking rider and its one booking (keyed by the ride id as a string), which an I'm-late rebook copies.
        path.endsWith("/ride/details/get") -> ownRide(body).let { ride ->
            mapOf(
                "ride_details" to mapOf("ride_id" to ride["ride_id"], "ride_status" to status(ride)),
                "bookings" to mapOf(ride["ride_id"].toString() to mapOf(
                    "booking_id" to ride["ride_id"].toString(), "total_passengers_count" to (ride["passengers_count"] ?: 1),
                    "ride_notes" to emptyList<Any>(), "travel_reasons" to emptyList<Any>(), "plus_one_types" to emptyList<Any>(),
                )),
            )
        }
        // The legs of a booked journey (journey_id: the proposal it was booked from): one leg with the service from its origin to its destination.
        path.endsWith("/trip/legs_details") -> legsDetails(body)
        // The live positions and times of a bus journey's trip, from its boarding stop (-Dbackend.live_fixed_route=on).
        path == "/ops/rider/fixed_route/trips" -> fixedRouteTrips(body)
        // Cancels one ride of the asking rider, or with cancel_series it and the following rides of its series.
        path.endsWith("/proposal/prescheduled/recurring/cancel") -> ownRide(body).let { ride ->
            rides.removeAll(if (body.path("cancel_series").asBoolean()) following(ride) else listOf(ride))
            emptyMap()
        }
        path.endsWith("/external_login/sso_url") -> mapOf("sso_saml_login_url" to (server?.url("/sso/login")?.toString()?.takeIf { setting("sso") == "saml" } ?: throw Invalid("The city has no SAML login")))
        path.startsWith("/account/rider/phone/verification/") -> phoneVerification(path.substringAfterLast('/'), body)
        path.endsWith("/support/actions/get") -> mapOf("actions" to supportActions())
        path.endsWith("/support/action/details/get") -> supportActionDetails(body)
        path.endsWith("/web_verification/details") -> webVerification(body)
        path.endsWith("/flexity-reader/v2/rider/settings") -> flexitySettings()
        // The account's own screens: promo codes, credit and passes, password, deletion, sharing, concessions.
        path.endsWith("/promo_code/use") -> usePromoCode(riderId(body), body.path("promo_code").asText().trim().uppercase())
        path.startsWith("/ops/rider/purchase/") -> purchase(path.substringAfter("/ops/rider/purchase/"), riderId(body), body)
        path.endsWith("/account/rider/password/change") -> changePassword(riderId(body), body)
        path.endsWith("/account/rider/delete") || path.endsWith("/account/rider/re_delete") -> deleteAccount(riderId(body), path.endsWith("/re_delete"))
        path.endsWith("/share_configurations/get") -> shareConfigurations(riderId(body))
        path.startsWith("/rider/concessions/") -> concessions(path.substringAfterLast('/'), riderId(body), body)
        path.endsWith("/proposal/prescheduled/timeslots") -> timeslots(body)
        path.endsWith("/ride/edit/estimate") || path.endsWith("/ride/edit/confirm") -> editRide(path.endsWith("/confirm"), body)
        path.endsWith("/ride/post_ride_data/get") -> postRideData(ownRide(body))
        path.endsWith("/ride/feedback/add") -> rideFeedback(body)
        path.endsWith("/ride/tip") -> tip(body)
        path == "/notifications/push_token" -> {
            val token = body.path("deviceToken").textValue()?.takeIf { it.isNotBlank() } ?: throw Invalid("deviceToken is required")
            pushTokens[riderId(body)] = token
            emptyMap()
        }
        // The consent manager's overrides file (consent_overrides_url): this city overrides no consent defaults.
        path.startsWith("/consent/") -> throw NotFound()
        else -> emptyMap()
    }

    /** Whoever logs in or signs up with an email or phone gets one account for it, with a token. */
    private fun login(path: String, body: JsonNode): Map<String, Any?> {
        val contact = body.path("contact_details")
        val email = body.path("email").textValue() ?: contact.path("email").textValue()
        val phone = body.path("phone").textValue() ?: contact.path("phone").textValue()
        val key = email ?: phone ?: body.path("token").textValue() ?: throw Invalid("An email or phone is required")
        if (path.endsWith("/login") && body.path("password").textValue().isNullOrEmpty()) throw Invalid("A password is required")
        val id = riders.getOrPut(key) { ids.incrementAndGet() }
        // A login needs the account's password (as set at sign-up, its first login or last change); an account without one (SSO, phone) takes the first given.
        val password = body.path("password").asText()
        if (path.endsWith("/login") && passwords[id].let { !it.isNullOrEmpty() && it != password }) throw Invalid("The email or password is not correct", "AuthError")
        profiles.putIfAbsent(id, mapOf(
            "name" to (body.path("name").takeUnless { it.isMissingNode } ?: mapOf("first_name" to "Rider", "last_name" to "$id")),
            "contact" to mapOf("email" to email, "phone" to phone, "phone_details" to mapOf("e164_format" to phone)),
        ))
        personas.computeIfAbsent(id) { ConcurrentHashMap(mapOf(id to mapOf("persona_id" to id, "email" to email, "persona_type" to "PERSONAL"))) }
        activePersona.putIfAbsent(id, id)
        passwords.merge(id, password) { old, new -> old.ifEmpty { new } }
        body.path("consent_types").takeIf { path.endsWith("/account/rider/create") && it.isObject }?.let { consents[id] = mapper.convertValue(it, Map::class.java).mapKeys { (k, _) -> "$k" } }
        val identity = mapOf("id" to id, "auth_token" to "token-$id", "account_type" to 0)
        // A city with a welcome message (welcome_message=TEXT) greets each new rider with it; one with a WAV message (wav_message=TEXT) tells them of its wheelchair-accessible vehicles.
        val welcome = setting("welcome_message")?.takeIf { path.endsWith("/account/rider/create") }
        val wav = setting("wav_message")?.takeIf { path.endsWith("/account/rider/create") }
        return mapOf("my_identity" to identity, "existing_rider_account" to mapOf("whos_asking" to identity), "message" to welcome, "wav_message" to wav) + account(id)
    }

    private fun account(id: Long): Map<String, Any?> {
        val profile = profiles[id] ?: throw Invalid("No account for rider $id")
        // The rider's default method is the active persona's (it changes with persona/update).
        val default = (personas[id]?.get(activePersona[id] ?: 0)?.get("default_payment_method_id") as? Number)?.toLong()
        return mapOf(
            "rider_account" to mapOf(
                "activated" to true,
                "rider_profile" to profile,
                "account_balance" to balance(id),
                "payment_method_details" to paymentMethods[id].orEmpty().values.map { m -> if (default == null) m else m + ("is_default" to (m["id"] == default)) },
                "referral_code" to "RIDER$id",
            ),
            "personas" to personasOf(id),
            "rider_consent" to consents[id],
            // In a city with sub-services (sub_services=on) every rider may ride with each of them.
            "active_sub_services" to SUB_SERVICES.map { (type, name) -> mapOf("type" to type, "name" to name, "display_name" to name) }.takeIf { setting("sub_services") == "on" },
            "constraints" to setting("ride_capping")?.let { limit -> listOf(mapOf("id" to RIDE_CAP, "limit" to limit.toInt(), "usage" to ridesThisMonth(id),
                "constraint_type" to "cap", "start" to month().first, "end" to month().second)) },
        ) + offers(id)
    }

    /** A city that caps its on-demand rides (-Dbackend.ride_capping=N): N a calendar month, each ride booked (by its pickup) counting. */
    private const val RIDE_CAP = "monthly_on_demand_cap"
    private fun month(): Pair<Long, Long> {
        val start = java.time.Instant.ofEpochSecond(now()).atZone(java.time.ZoneOffset.UTC).toLocalDate().withDayOfMonth(1).atStartOfDay(java.time.ZoneOffset.UTC)
        return start.toEpochSecond() to start.plusMonths(1).toEpochSecond()
    }
    private fun ridesThisMonth(rider: Long) = rides.count { it["rider_id"] == rider && ((it["pickup_ts"] as? Number)?.toLong() ?: 0L) in month().let { (a, b) -> a until b } }

    /** Each persona with its auto refill (the rider's) and auto renew (no pass is renewed) flags. */
    private fun personasOf(id: Long) =
        mapOf("personas" to personas[id].orEmpty().values.map { it + mapOf("autorefill" to (id in autoRefill), "autorenew" to false) },
            "active_persona_id" to activePersona[id], "can_add_new_persona" to true)

    /** The profile sent replaces the stored one field by field. */
    private fun updateProfile(id: Long, sent: JsonNode): Map<String, Any?> {
        val profile = profiles[id] ?: throw Invalid("No account for rider $id")
        if (!sent.isObject) throw Invalid("rider_profile is required")
        @Suppress("UNCHECKED_CAST") val changes = mapper.convertValue(sent, Map::class.java) as Map<String, Any?>
        ((changes["contact"] as? Map<*, *>)?.get("email") as? String)?.takeIf { it.isNotBlank() && !EMAIL.matches(it) }?.let { throw Invalid("$it is not a valid email address") }
        val updated = profile + changes.filterValues { it != null }
        profiles[id] = updated
        // Asking for a wheelchair-accessible vehicle (or no longer) is a setting the rider is told was saved.
        val wav = changes["wav_required"]?.takeIf { it != (profile["wav_required"] ?: false) }?.let { "Your settings were saved" }
        return mapOf("rider_profile" to updated, "message" to wav)
    }

    private fun persona(action: String, id: Long, body: JsonNode): Map<String, Any?> {
        val own = personas[id] ?: throw Invalid("No account for rider $id")
        fun info(): Map<String, Any?> {
            val sent = body.path("persona_info").takeIf { it.isObject } ?: throw Invalid("persona_info is required")
            @Suppress("UNCHECKED_CAST") return mapper.convertValue(sent, Map::class.java) as Map<String, Any?>
        }
        fun known(): Long = body.path("persona_id").asLong().takeIf { it in own } ?: throw Invalid("No such persona")
        return when (action) {
            "add" -> {
                val personaId = ids.incrementAndGet()
                own[personaId] = info() + ("persona_id" to personaId)
                mapOf("new_persona_id" to personaId, "personas" to personasOf(id))
            }
            "choose" -> {
                activePersona[id] = known()
                mapOf("personas" to personasOf(id)) + account(id)
            }
            "delete" -> {
                val personaId = known()
                if (personaId == activePersona[id]) throw Invalid("The active persona cannot be deleted")
                own.remove(personaId)
                mapOf("personas" to personasOf(id))
            }
            "update" -> {
                val sent = info()
                val personaId = (sent["persona_id"] as? Number)?.toLong()?.takeIf { it in own } ?: throw Invalid("No such persona")
                (sent["email"] as? String)?.takeIf { it.isNotBlank() && !EMAIL.matches(it) }?.let { throw Invalid("$it is not a valid email address") }
                own[personaId] = own.getValue(personaId) + sent.filterValues { it != null }
                mapOf("personas" to personasOf(id))
            }
            "validate_email" -> {
                val email = body.path("email").asText().ifBlank { body.path("persona_info").path("email").asText() }.trim()
                if (email.isBlank()) throw Invalid("An email is required")
                if (!EMAIL.matches(email)) throw Invalid("$email is not a valid email address")
                emptyMap()
            }
            else -> throw Invalid("Unknown persona action $action")
        }
    }

    private fun riderIdOrNull(body: JsonNode): Long? = body.path("whos_asking").path("id").takeIf { it.isNumber }?.asLong()

    private fun riderId(body: JsonNode): Long = riderIdOrNull(body) ?: throw Invalid("whos_asking is required")

    private fun latLng(node: JsonNode, name: String): Map<String, Double> {
        if (!node.path("lat").isNumber || !node.path("lng").isNumber) throw Invalid("$name needs lat and lng")
        return mapOf("lat" to node.path("lat").asDouble(), "lng" to node.path("lng").asDouble())
    }

    private fun city(location: JsonNode) = mapOf(
        "city_id" to CITY_ID, "city_name" to "Stand-in City",
        "city_center" to (if (location.isMissingNode || location.isNull) mapOf("lat" to 0.0, "lng" to 0.0) else latLng(location, "location")).also { cityCenter = it },
    )

    private fun serviceArea(): Map<String, Any?> {
        // No edge spans 180 degrees of longitude or more (else it would run the short way round, over the antimeridian).
        val square = listOf(-80.0 to -170.0, -80.0 to 0.0, -80.0 to 170.0, 80.0 to 170.0, 80.0 to 0.0, 80.0 to -170.0).map { mapOf("lat" to it.first, "lng" to it.second) }
        val polygon = mapOf("id" to 1, "city_id" to CITY_ID, "label" to "Service area", "polygon" to square)
        // A city with an airport where riders are picked up and dropped off at set points only (manual_selection=on).
        val airport = AIRPORT.let { (lat, lng) -> listOf(-1 to -1, -1 to 1, 1 to 1, 1 to -1).map { mapOf("lat" to lat + it.first * 0.01, "lng" to lng + it.second * 0.01) } }
            .let { mapOf("id" to 2, "city_id" to CITY_ID, "label" to "Airport", "polygon" to it, "manual_whitelist_selection" to true, "is_airport" to true) }
            .takeIf { setting("manual_selection") == "on" }
        // Rides may start and end in every polygon of the city.
        val permissions = listOfNotNull(airport, polygon).associate { it["id"].toString() to mapOf("can_originate" to true, "can_terminate" to true) }
        return mapOf("polygon_list" to listOfNotNull(airport, polygon), "merged_polygons" to listOf(polygon),
            "polygon_global_settings" to mapOf("polygon_permissions" to permissions))
    }

    /** The set points of the airport polygon (its terminals), for pickups and drop-offs alike. */
    private fun manualSelectionWhitelists(body: JsonNode): Map<String, Any?> {
        if (setting("manual_selection") != "on" || body.path("polygon_id").asInt() != 2) throw Invalid("No set points in this area")
        return mapOf("whitelists" to (1..3).map { n ->
            mapOf("id" to n, "name" to "Terminal $n", "description" to "Pickup and drop-off at Terminal $n",
                "latlng" to mapOf("lat" to AIRPORT.first - 0.004 + n * 0.002, "lng" to AIRPORT.second))
        }, "is_service_active" to true)
    }

    /**
     * Map lookups answer with the point asked about, named by its coordinates or by the query. A place searched for lies at
     * the point the search is near, else at the centre of the rider's city; its place id finds it again.
     */
    private fun geocode(service: String, body: JsonNode): Map<String, Any?> {
        val at = body.path("latlng").textValue() ?: body.path("path").textValue()
        val point = at?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }?.let { mapOf("lat" to it[0], "lng" to it[1]) }
        fun result(text: String, location: Map<String, Double>?) =
            mapOf("place_id" to "stand-in:$text", "place_type" to listOf("address"), "data_source" to "stand-in", "display_text" to text, "short_name" to text, "location" to location)
                .also { location?.let { places["stand-in:$text"] = it } }
        return when (service) {
            "address-of-location" -> mapOf("status" to "OK", "results" to listOf(result(at ?: throw Invalid("latlng is required"), point)))
            "location-of-place" -> {
                val id = body.path("place_id").textValue() ?: throw Invalid("place_id is required")
                mapOf("status" to "OK", "results" to listOf(result(id.removePrefix("stand-in:"), places[id] ?: throw Invalid("No such place"))))
            }
            "search" -> mapOf("status" to "OK", "results" to listOf(result(body.path("query").textValue() ?: throw Invalid("query is required"), point ?: cityCenter)))
            "walking-directions-by-locations" -> {
                val from = latLng(body.path("origin"), "origin")
                val to = latLng(body.path("destination"), "destination")
                mapOf("status" to "OK", "walking_routes" to listOf(mapOf("total_distance" to 0, "total_duration" to 0, "geo_polyline" to listOf(from, to))))
            }
            "snap-to-road" -> mapOf("snappedPoints" to listOf(mapOf("location" to (point ?: throw Invalid("path is required")), "originalIndex" to 0)))
            else -> throw Invalid("Unknown geocoding service $service")
        }
    }

    /**
     * The map's layer of places: one place type, public-transport stops (in a city with timetables, -Dbackend.timetables=on,
     * from its transit feed, GTFS), and for a map area one stop of the first type asked about at the area's centre (on a 0.001 degree grid), named by its position, and found again by its id; other searches find none.
     */
    private fun layers(path: String, body: JsonNode): Map<String, Any?> = when (path) {
        "v2/place-types" -> mapOf("poi_types" to listOf(mapOf("uuid" to "public_transport_stop", "name" to "public_transport_stop",
            "display_name" to mapOf("en_US" to "Public transport stop"), "extra_data" to null)))
        "non-snappable-geo-objects/by-geo" -> {
            val box = body.path("bounding_box").textValue()?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 4 }
            val type = body.path("object_type_names").textValue()?.split(',')?.firstOrNull { it.isNotBlank() }
            if (box == null || type == null) mapOf("poi_objects" to emptyList<Any>()) else {
                val (lat, lng) = listOf((box[0] + box[2]) / 2, (box[1] + box[3]) / 2).map { Math.round(it * 1000) / 1000.0 }
                mapOf("poi_objects" to listOf(stop(type, lat, lng, body.path("display_on_map_multi").textValue()?.substringBefore(','))),
                    "page_number" to 0, "total_pages" to 1)
            }
        }
        // The stops asked for by their ids (a stop's id names its place); an id of no stop finds nothing.
        "non-snappable-geo-objects/by-uuids" -> mapOf("poi_objects" to (body.path("uuids").textValue()?.split(',')?.filter { it.isNotBlank() }
            ?.takeIf { it.isNotEmpty() } ?: throw Invalid("uuids is required")).mapNotNull { id ->
                id.removePrefix("stop_").split('_').mapNotNull { it.toDoubleOrNull() }.takeIf { id.startsWith("stop_") && it.size == 2 }
                    ?.let { (lat, lng) -> stop("public_transport_stop", lat, lng, "DISPLAY_ICON_ONLY") }
            }, "page_number" to 0, "total_pages" to 1)
        else -> mapOf("poi_objects" to emptyList<Any>())
    }

    /** A stop's departures after the asked time (now by default): one bus line, every 15 minutes, the next four. */
    private fun timetable(body: JsonNode): Map<String, Any?> {
        if (setting("timetables") != "on") throw Invalid("The city has no timetables")
        val stop = body.path("poi_id").textValue()?.takeIf { it.matches(Regex("stop_-?[0-9.]+_-?[0-9.]+")) } ?: throw Invalid("No such stop")
        val first = ((body.path("from_timestamp").takeIf { it.isNumber }?.asLong() ?: System.currentTimeMillis()) / 1000 / 900 + 1) * 900
        return mapOf("source_api" to "stand-in", "items" to (0 until 4).map { i ->
            mapOf("header" to "Line 1", "footer" to "To Central Station", "icon_type" to "bus", "from_ts" to first + i * 900, "to_ts" to first + i * 900 + 60,
                "is_real_time" to false, "line_color" to "#1E88E5", "line_id" to "line_1_$stop", "stop_sequence_in_line" to 3, "agency" to "City Transit")
        })
    }

    /**
     * A timetable's line (line_1_ and its stop's id) from its departure (from_timestamp, seconds) at that stop, the line's
     * third of five 200 m apart, 2 minutes each, to Central Station; each stop's polyline runs to the next. Another line or stop is an error.
     */
    private fun line(body: JsonNode): Map<String, Any?> {
        val stop = body.path("line_id").textValue()?.removePrefix("line_1_")?.takeIf { setting("timetables") == "on" && it.matches(Regex("stop_-?[0-9.]+_-?[0-9.]+")) }
            ?.takeIf { body.path("stop_sequence_in_line").asInt() == 3 } ?: throw Invalid("No such line")
        val (lat, lng) = stop.removePrefix("stop_").split('_').map { it.toDouble() }
        val at = body.path("from_timestamp").takeIf { it.isNumber }?.asLong() ?: throw Invalid("from_timestamp is required")
        val points = (-2..2).map { mapOf("lat" to lat + it * 0.0018, "lng" to lng) }
        return mapOf("uuid" to UUID.randomUUID().toString(), "polylines" to points, "stops" to points.mapIndexed { i, p ->
            mapOf("name" to listOf("Harbour Gate", "Market Street", "Stop $lat, $lng", "Park Lane", "Central Station")[i], "location" to p, "is_current_stop" to (i == 2),
                "planned_departure_ts" to at + (i - 2) * 120, "is_real_time" to false, "polyline" to listOfNotNull(p, points.getOrNull(i + 1)))
        })
    }

    private fun stop(type: String, lat: Double, lng: Double, displayOnMap: String?): Map<String, Any?> = "stop_${lat}_$lng".let { id ->
        mapOf("object_type" to mapOf("name" to type), "object_data" to mapOf(
            "uuid" to id, "external_id" to id, "object_type_name" to type, "geo_position" to mapOf("lat" to lat, "lon" to lng),
            "name" to mapOf("en_US" to "Stop $lat, $lng"), "description" to mapOf("en_US" to "Public transport stop at $lat, $lng"),
            "display_on_map" to displayOnMap, "data_source" to "gtfs".takeIf { setting("timetables") == "on" },
        ))
    }

    /** One shared ride from the origin to the destination, priced by its straight-line length. */
    private fun proposal(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        val origin = latLng(body.path("origin").path("latlng").takeUnless { it.isMissingNode } ?: body.path("origin"), "origin")
        val destination = latLng(body.path("destination").path("latlng").takeUnless { it.isMissingNode } ?: body.path("destination"), "destination")
        val km = Math.hypot(origin.getValue("lat") - destination.getValue("lat"), origin.getValue("lng") - destination.getValue("lng")) * 111
        val id = ids.incrementAndGet()
        val now = System.currentTimeMillis() / 1000
        // A place as the request names it: its point, with the description and address the rider saw.
        fun asked(name: String, at: Map<String, Double>) = mapOf("latlng" to at) +
            listOf("short_description", "geocoded_address").mapNotNull { key -> body.path(name).path(key).textValue()?.let { key to it } }
        val pickup = body.path("arrive_by_ts").takeIf { it.canConvertToLong() }?.let { it.asLong() - 300 - (km * 120).toLong() } ?: body.path("pickup_ts").asLong(now + 300)
        val proposal = mapOf(
            "proposal_id" to id, "proposal_uuid" to UUID.randomUUID().toString(), "currency" to "USD", "issue_time" to now, "expiry_time" to now + 300,
            "ride_info" to mapOf(
                "rider_id" to rider, "passengers" to body.path("passenger_count").asInt(1),
                "origin" to asked("origin", origin), "destination" to asked("destination", destination),
                "pickup_start_ts" to pickup, "pickup_end_ts" to pickup + 300, "dropoff_end_ts" to pickup + 300 + (km * 120).toLong(),
                "duration_sec" to (km * 120).toLong(), "ride_cost" to 2.0 + km, "ride_cost_as_string" to "$%.2f".format(2.0 + km),
            ),
        ).let { if (setting("live_fixed_route") == "on") busJourney(it, origin, destination, now, if (body.has("pickup_ts") || body.has("arrive_by_ts")) pickup else now) else it }
        proposals[id] = proposal
        return mapOf("proposal" to proposal, "proposals" to listOf(proposal), "currency_code" to "USD")
    }

    /** The booked proposal becomes a ride of its rider, kept for the heartbeat and the history. */
    private fun book(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        val proposal = proposals.remove(body.path("proposal_id").asLong()) ?: throw Invalid("No such proposal")
        @Suppress("UNCHECKED_CAST") val info = proposal["ride_info"] as Map<String, Any?>
        if (info["rider_id"] != rider) throw Invalid("The proposal belongs to another rider")
        // With 3-D Secure, a rider paying by card books with the result of the issuer's page for a payment session of theirs.
        if (setting("3ds") == "on" && !paymentMethods[rider].isNullOrEmpty()) body.path("account_context").path("nonce_details").path("nonce").textValue()
            ?.let { runCatching { mapper.readTree(it) }.getOrNull() }?.takeIf { challenges.remove(it.path("paymentData").asText()) != null }
            ?.takeIf { it.path("details").path("redirectResult").asText() == "AUTHORISED" } ?: throw Invalid("The card payment was not verified")
        setting("ride_capping")?.let { if (ridesThisMonth(rider) >= it.toInt()) throw Invalid("You have used your $it rides this month") }
        // The places as the rider entered them (a booking of a series sends them), named by their address.
        fun entered(name: String) = body.path("prescheduled_recurring_series_details").path(name).let { it.path("geocoded_address").textValue() ?: it.path("short_description").textValue() }
            ?.let { mapOf("address" to it, "latlng" to (info[name] as? Map<*, *>)?.get("latlng")) } ?: info[name]
        // The ride's places keep the short description the rider saw, as the booking names them.
        val named = info + listOf("origin", "destination").associateWith { name -> (info[name] as Map<*, *>).let { place ->
            place + ("short_description" to (place["short_description"] ?: (entered(name) as? Map<*, *>)?.get("address"))) } }
        val ride = mapOf(
            "ride_id" to ids.incrementAndGet(), "rider_id" to rider, "pickup_ts" to info["pickup_start_ts"],
            "origin_address" to entered("origin"), "destination_address" to entered("destination"),
            "passengers_count" to info["passengers"], "ride_cost_str" to info["ride_cost_as_string"], "ride_info" to named,
            "proposal_id" to proposal["proposal_id"], "proposal_uuid" to proposal["proposal_uuid"],
            "sub_service" to (body.path("sub_services").path(0).textValue() ?: "default"),
        )
        rides.add(ride)
        return mapOf("ride_id" to ride["ride_id"], "ride_status" to "ACCEPTED", "ride_info" to named)
    }

    /** A ride of the asking rider, by the request's ride_id. */
    private fun ownRide(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        val rideId = body.path("ride_id").takeIf { it.canConvertToLong() } ?: throw Invalid("ride_id is required")
        return rides.firstOrNull { it["ride_id"] == rideId.asLong() && it["rider_id"] == rider } ?: throw Invalid("No such ride")
    }

    /** A booked ride as the history shows it: address lines of its origin and destination, its pickup, cost and passengers. */
    private fun historyDetails(ride: Map<String, Any?>): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as? Map<String, Any?> ?: emptyMap()
        fun lines(place: Any?): List<String> {
            val map = place as? Map<*, *> ?: return emptyList()
            (map["address"] ?: map["description"] ?: map["name"] ?: map["short_description"] ?: map["geocoded_address"])?.let { return listOf(it.toString()) }
            val at = map["latlng"] as? Map<*, *> ?: map
            val lat = at["lat"] as? Number ?: return emptyList()
            val lng = at["lng"] as? Number ?: return emptyList()
            return listOf("%.5f, %.5f".format(java.util.Locale.US, lat.toDouble(), lng.toDouble()))
        }
        return mapOf(
            "ride_id" to ride["ride_id"], "pickup_ts" to (ride["pickup_ts"] ?: info["pickup_start_ts"]),
            "origin_address" to lines(ride["origin_address"] ?: info["origin"]), "destination_address" to lines(ride["destination_address"] ?: info["destination"]),
            "passengers_count" to (ride["passengers_count"] ?: info["passengers"] ?: 1), "ride_cost_str" to (ride["ride_cost_str"] ?: info["ride_cost_as_string"]),
        )
    }

    /** A booked ride's journey (by its proposal's uuid or id) as the trip details show it: its one leg with the service, with pickup and drop-off titles, times (seconds) and places. */
    private fun legsDetails(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        val journey = body.path("journey_id").asText()
        // A bus journey booked ahead keeps its legs: the walks and the bus, not one leg with the service.
        journeys[journey]?.takeIf { it["rider_id"] == rider }?.let { return busLegs(it) }
        val ride = rides.firstOrNull { r -> r["rider_id"] == rider && (r["proposal_uuid"] == journey || r["proposal_id"]?.toString() == journey) }
            ?: return busLegs(journeys[journey]?.takeIf { it["rider_id"] == rider } ?: throw Invalid("No such journey"))
        @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as? Map<String, Any?> ?: emptyMap()
        val details = historyDetails(ride)
        fun latLng(place: Any?) = (place as? Map<*, *>)?.get("latlng")
        fun time(at: Any?) = (at as? Number)?.let { mapOf("timestamp" to it.toLong()) }
        return mapOf(
            "ride_id" to ride["ride_id"], "can_show_route" to true,
            "legs" to listOf(mapOf(
                "ride_id" to ride["ride_id"], "ride_status" to status(ride), "type" to "via",
                "pickup_title" to (details["origin_address"] as List<*>).firstOrNull(), "pickup_time" to time(info["pickup_start_ts"] ?: ride["pickup_ts"]),
                "dropoff_title" to (details["destination_address"] as List<*>).firstOrNull(), "dropoff_time" to time(info["dropoff_end_ts"]),
                "price_str" to details["ride_cost_str"], "pickup_latlng" to latLng(info["origin"]), "dropoff_latlng" to latLng(info["destination"]),
                "stops" to emptyList<Any>(), "alternative_legs" to emptyList<Any>(), "polyline" to emptyList<Any>(), "vehicle_live_data" to emptyList<Any>(),
            )),
        )
    }

    /** Each bus journey planned, by its proposal's uuid: its rider, places, stops, its line's trip and times (seconds). */
    private val journeys = ConcurrentHashMap<String, Map<String, Any?>>()
    private const val LINE_COLOR = "#0A7E3E"

    /**
     * In a city whose proposals are journeys by its fixed-route buses (-Dbackend.live_fixed_route=on): a walk of 2.5 minutes to
     * a stop beside the origin, line 7 from there (leaving 3 minutes after the asked time, now when none) to a stop beside the
     * destination, a walk on. The card shows the bus's ETA; the proposal expires when the rider must set off for the stop. The
     * legs preview gives the walks in minutes.
     */
    private fun busJourney(proposal: Map<String, Any?>, origin: Map<String, Double>, destination: Map<String, Double>, now: Long, start: Long): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST") val info = proposal["ride_info"] as Map<String, Any?>
        val departure = start + 180
        val arrival = departure + (info["duration_sec"] as Long).coerceAtLeast(300)
        fun stop(at: Map<String, Double>, name: String) = mapOf("station_id" to "stop-$name-${proposal["proposal_id"]}", "station_name" to "Stop $name",
            "latlng" to mapOf("lat" to at.getValue("lat") + 0.001, "lng" to at.getValue("lng")))
        val journey = mapOf("rider_id" to info["rider_id"], "trip_id" to "line-7-${proposal["proposal_id"]}", "origin" to origin, "destination" to destination,
            "from" to stop(origin, "A"), "to" to stop(destination, "B"), "departure" to departure, "arrival" to arrival, "walk" to 150L)
        journeys[proposal["proposal_uuid"] as String] = journey
        val legs = listOf(mapOf("type" to "walking", "duration" to walkMinutes(150)), mapOf("type" to "bus", "line_name" to "7", "line_color" to LINE_COLOR,
            "duration" to arrival - departure, "gtfs_trip_id" to journey["trip_id"], "additional_properties" to mapOf("trackable" to true)), mapOf("type" to "walking", "duration" to walkMinutes(120)))
        return proposal + mapOf("expiry_time" to departure - 150, "time_to_expiry" to (departure - 150 - now).toDouble(), "ride_info" to info +
            mapOf("time_display_type" to "PICKUP_ETA", "pickup_start_ts" to departure, "pickup_end_ts" to departure, "dropoff_end_ts" to arrival + 120, "legs_preview" to legs))
    }

    /** A walk's seconds as whole minutes, rounded up. */
    private fun walkMinutes(seconds: Long) = (seconds + 59) / 60

    /** A planned bus journey's legs as the trip details show them: a walk to the boarding stop, the bus (trackable, its trip's id), a walk on; each walk with its instruction and minutes. */
    private fun busLegs(journey: Map<String, Any?>): Map<String, Any?> {
        val from = journey["from"] as Map<*, *>
        val to = journey["to"] as Map<*, *>
        fun title(place: Map<*, *>) = place["station_name"] ?: "%.5f, %.5f".format(java.util.Locale.US, place["lat"], place["lng"])
        fun leg(type: String, a: Map<*, *>, b: Map<*, *>, start: Long, end: Long, vararg more: Pair<String, Any?>) = mapOf("type" to type,
            "pickup_title" to title(a), "dropoff_title" to title(b), "pickup_time" to mapOf("timestamp" to start), "dropoff_time" to mapOf("timestamp" to end),
            "pickup_latlng" to (a["latlng"] ?: a), "dropoff_latlng" to (b["latlng"] ?: b), "polyline" to listOf(a["latlng"] ?: a, b["latlng"] ?: b),
            "stops" to emptyList<Any>(), "alternative_legs" to emptyList<Any>(), "vehicle_live_data" to emptyList<Any>()) + more
        val departure = journey["departure"] as Long
        val arrival = journey["arrival"] as Long
        // A city that sells the bus tickets through its operator's app (-Dbackend.ticket_app=PACKAGE) sends the journey's call to action to open it;
        // one that sells them in the app (-Dbackend.buy_ticket=on) sends Buy ticket, whose purchase page (stage purchase_tickets) sells them.
        val ticket = setting("ticket_app")?.let { mapOf("call_to_action" to mapOf("button_text" to "Open ticket app", "type" to "open_external_app",
            "package_name" to it, "url" to "https://play.google.com/store/apps/details?id=$it")) }
            ?: mapOf("call_to_action" to mapOf("button_text" to "Buy ticket", "type" to "BUY_TICKET")).takeIf { setting("buy_ticket") == "on" }.orEmpty()
        return ticket + mapOf("can_show_route" to true, "legs" to listOf(
            leg("walking", journey["origin"] as Map<*, *>, from, departure - journey["walk"] as Long, departure,
                "leg_instructions" to "Walk to ${from["station_name"]}", "leg_description" to "${walkMinutes(journey["walk"] as Long)} min"),
            leg("bus", from, to, departure, arrival, "line_name" to "7", "line_color" to LINE_COLOR, "gtfs_trip_id" to journey["trip_id"],
                "pickup_station" to from, "dropoff_station" to to, "additional_properties" to mapOf("trackable" to true),
                "stops" to listOf(from, to).map { mapOf("station_name" to it["station_name"], "station_id" to it["station_id"], "location" to it["latlng"]) },
                "pickup_description" to "Every 10 min", "alternative_legs" to alternativeTrips(journey)),
            leg("walking", to, journey["destination"] as Map<*, *>, arrival, arrival + 120, "leg_instructions" to "Walk to your destination", "leg_description" to "${walkMinutes(120)} min"),
        ))
    }

    /** Line 7's trips before and after the journey's own from its boarding stop, every 10 minutes, the same ride to the stop it alights at. */
    private fun alternativeTrips(journey: Map<String, Any?>): List<Map<String, Any?>> {
        val departure = journey["departure"] as Long
        val ride = journey["arrival"] as Long - departure
        return listOf(-1, 1, 2).map { n -> mapOf(
            "line" to mapOf("line_id" to "line-7", "route_id" to "line-7", "short_name" to "7", "color" to LINE_COLOR, "transportation_type" to "bus",
                "headsign" to (journey["to"] as Map<*, *>)["station_name"]),
            "trip" to mapOf("trip_id" to "${journey["trip_id"]}-$n", "planned_departure_ts" to departure + n * 600, "planned_arrival_ts" to departure + n * 600 + ride,
                "actual_departure_ts" to departure + n * 600, "duration_to_last_stop" to ride)) }
    }

    /**
     * The asked trips (trip_ids) leaving the stop `from`: line, stops with planned and estimated times, where the bus is (coming
     * to the stop, then on to the last one), and when to ask again (every 10 s until it arrives, then never); "realtime" leaves
     * out the static path that "full" gives. An unknown stop or trip is an error.
     */
    private fun fixedRouteTrips(body: JsonNode): Map<String, Any?> {
        val option = body.path("refresh_option").asText()
        if (option != "full" && option != "realtime") throw Invalid("refresh_option is full or realtime")
        val tripIds = body.path("trip_ids").asText().split(',')
        val found = journeys.values.filter { it["trip_id"] in tripIds && (it["from"] as Map<*, *>)["station_id"] == body.path("from").asText() }
        if (found.isEmpty()) throw Invalid("No trip $tripIds leaves the stop ${body.path("from").asText()}")
        val now = now()
        val trips = found.map { journey ->
            val (a, b) = listOf(journey["from"], journey["to"]).map { it as Map<*, *> }
            val (pa, pb) = listOf(a["latlng"], b["latlng"]).map { it as Map<*, *> }
            val departure = journey["departure"] as Long
            val arrival = journey["arrival"] as Long
            // 10 minutes before it leaves, the bus is as far before the stop as the last stop lies after it; earlier it waits there.
            val f = (if (now < departure) (now - departure) / 600.0 else (now - departure).toDouble() / (arrival - departure)).coerceIn(-1.0, 1.0)
            fun stopTime(stop: Map<*, *>, n: Int, at: Long) = mapOf("external_id" to stop["station_id"], "stop_sequence" to n,
                "location" to (stop["latlng"] as Map<*, *>) + ("description" to stop["station_name"]),
                "planned_times" to mapOf("start_ts" to at, "end_ts" to at), "estimated_times" to mapOf("start_ts" to at, "end_ts" to at))
            mapOf("trip_id" to journey["trip_id"], "headsign" to b["station_name"], "last_update_ts" to now, "data_source" to "realtime",
                "route" to mapOf("route_id" to "line-7", "short_name" to "7", "route_type" to 3, "color" to LINE_COLOR),
                "first_stop_id" to a["station_id"], "last_stop_id" to b["station_id"], "planned_times" to mapOf("start_ts" to departure, "end_ts" to arrival),
                "stop_times" to listOf(stopTime(a, 1, departure), stopTime(b, 2, arrival)),
                "vehicle_location" to listOf("lat", "lng").associateWith { (pa[it] as Double) + ((pb[it] as Double) - (pa[it] as Double)) * f },
            ) + (if (option == "full") mapOf("polyline" to listOf(pa, pb)) else emptyMap())
        }
        return mapOf("next_poll_ts" to (now + 10).takeIf { now < found.maxOf { it["arrival"] as Long } }, "trips" to trips)
    }

    /**
     * The rider's rides with a pickup between from and to (ISO-8601), each a journey of one leg with the service, soonest first; a ride
     * is in this API's terms waiting for its pickup (BEFOREPICKUP), on board (ONBOARD) or dropped off (DROPPEDOFF), and
     * the statuses in exclude_statuses are left out.
     */
    private fun upcomingRides(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        fun seconds(name: String) = body.path(name).textValue()?.let { runCatching { java.time.Instant.parse(it).epochSecond }.getOrNull() }
        val window = (seconds("from") ?: Long.MIN_VALUE)..(seconds("to") ?: Long.MAX_VALUE)
        fun rideStatus(ride: Map<String, Any?>) = mapOf("ACCEPTED" to "BEFOREPICKUP", "BOARDED" to "ONBOARD").getOrDefault(status(ride), "DROPPEDOFF")
        val excluded = body.path("exclude_statuses").asText().split(',')
        val journeys = rides.filter { it["rider_id"] == rider && ((it["pickup_ts"] as? Number)?.toLong() ?: 0L) in window && rideStatus(it) !in excluded }
            .sortedBy { (it["pickup_ts"] as Number).toLong() }.map { ride ->
                @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as? Map<String, Any?> ?: emptyMap()
                val details = historyDetails(ride)
                // The van picks up and drops off where the rider booked (planned as requested).
                fun stop(place: Any?, lines: Any?, at: Any?) = mapOf("address" to (lines as List<*>).firstOrNull(), "lat_lng" to ((place as? Map<*, *>)?.get("latlng"))).let { location ->
                    mapOf("requested_location" to location, "planned_location" to location, "planned_time" to (at as? Number)?.toLong()?.times(1000)) }
                val pickup = stop(info["origin"], details["origin_address"], info["pickup_start_ts"] ?: ride["pickup_ts"])
                val dropoff = stop(info["destination"], details["destination_address"], info["dropoff_end_ts"])
                val proposalId = ride["proposal_uuid"]?.toString()
                mapOf(
                    "proposal_id" to proposalId, "is_intermodal" to (setting("im_late") == "on"),
                    "journey_legs" to listOf(mapOf(
                        "ride_id" to ride["ride_id"].toString(), "type" to "via", "duration" to info["duration_sec"],
                        "pickup_time" to pickup["planned_time"], "dropoff_time" to dropoff["planned_time"],
                        "ride" to mapOf(
                            "ride_status" to rideStatus(ride), "can_cancel" to true, "n_passengers" to details["passengers_count"],
                            "pickup" to pickup, "dropoff" to dropoff, "duration" to info["duration_sec"], "proposal_id" to proposalId, "is_intermodal" to (setting("im_late") == "on"),
                        ),
                    )),
                )
            }
        return mapOf("total" to journeys.size, "total_pages" to 1, "data" to journeys)
    }

    /**
     * One page of the rider's payment events, newest first: a RIDE event for each booked ride, at its pickup time, older than
     * current_ts (0 asks for the newest); last_event_ts is the oldest event sent, the cursor of the next page.
     */
    private fun paymentHistory(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        val before = body.path("current_ts").asDouble(0.0)
        val size = body.path("num_of_elements").asInt(30).coerceAtLeast(1)
        val page = rides.filter { it["rider_id"] == rider }.map { historyDetails(it) }
            .filter { before <= 0.0 || (it["pickup_ts"] as Number).toDouble() < before }
            .sortedByDescending { (it["pickup_ts"] as Number).toDouble() }.take(size)
        val events = page.map { details ->
            @Suppress("UNCHECKED_CAST") val info = rides.first { it["ride_id"] == details["ride_id"] }["ride_info"] as? Map<String, Any?> ?: emptyMap()
            val cost = (info["ride_cost"] as? Number)?.toDouble()
            mapOf(
                "event_type" to "RIDE", "event_ts" to (details["pickup_ts"] as Number).toDouble(), "ride_details" to details,
                "event_description" to "Ride to ${(details["destination_address"] as List<*>).firstOrNull() ?: "the destination"}",
                "amount" to cost, "amount_str" to details["ride_cost_str"], "post_ride" to false, "failed" to false, "waived" to false,
            )
        }
        return mapOf("payment_events" to events, "last_event_ts" to (events.lastOrNull()?.get("event_ts") ?: 0.0))
    }

    /** A ride asked for with its schedule details: the proposal for the origin and destination in them, kept to be booked by its uuid. */
    private fun prescheduledProposals(body: JsonNode): Map<String, Any?> {
        val details = body.path("prescheduled_recurring_series_details").takeIf { it.isObject }
            ?: throw Invalid("prescheduled_recurring_series_details is required")
        // A travel reason sent must be one of the city's (the app sends the reason's type).
        val reason = details.path("travel_reason").let { it.path("travel_reason_type").textValue() ?: it.path("travel_reason_text").textValue() }
        if (reason != null && travelReasons().none { reason in it.values }) throw Invalid("No such travel reason: $reason")
        val request = mapper.createObjectNode()
        request.set<JsonNode>("whos_asking", body.path("whos_asking"))
        request.set<JsonNode>("origin", details.path("origin"))
        request.set<JsonNode>("destination", details.path("destination"))
        request.put("passenger_count", details.path("passengers").asInt(1))
        // A ride booked ahead: picked up in the timeslot chosen by pickup time, or in time to arrive within the one chosen by arrival.
        val slot = body.path("prescheduled_recurring_series_ride_details")
        val opening = slot.path("opening_time_slots_ts").takeIf { it.canConvertToLong() }?.asLong()
        // A city whose vehicles are fully booked for the next N minutes (-Dbackend.unavailable_minutes=N) refuses a ride asked
        // for now or within them with its notice, whose buttons choose another time or close it.
        setting("unavailable_minutes")?.toLong()?.let { minutes -> if ((opening ?: now()) < now() + minutes * 60) throw Invalid("No rides before ${minutes} minutes from now",
            announcement = mapOf("announcement_id" to if (opening == null) "on_demand_ride_not_available" else "scheduled_time_not_available",
                "title" to "No rides at this time", "body" to "All vehicles are booked for the next $minutes minutes. Choose a later time.",
                "buttons" to listOf(mapOf("label" to "Not now", "action" to "DISMISS"), mapOf("label" to "Choose a time", "action" to "SCHEDULE_RIDE")))) }
        // A city whose rides ahead are all booked (-Dbackend.ahead_full=on) refuses a ride asked for a later time with its
        // notice, whose buttons book a ride now instead or close it.
        if (opening != null && setting("ahead_full") == "on") throw Invalid("No rides ahead are left",
            announcement = mapOf("announcement_id" to "scheduled_ride_not_available", "title" to "No rides ahead are left",
                "body" to "All rides ahead are booked. A ride now is available.",
                "buttons" to listOf(mapOf("label" to "Not now", "action" to "DISMISS"), mapOf("label" to "Book now", "action" to "BOOK_NOW"))))
        opening?.let { opening ->
            if (opening < now() - 900) throw Invalid("The chosen time has passed")
            if (slot.path("timeslot_method").textValue() == "arrival") request.put("arrive_by_ts", slot.path("closing_time_slots_ts").asLong(opening))
            else request.put("pickup_ts", opening)
        }
        val proposal = proposal(request)
        return mapOf("proposals" to proposal["proposals"], "request_id" to ids.incrementAndGet())
    }

    /** The validated proposal of this uuid becomes a ride, with its pickup and drop-off window. */
    private fun bookPrescheduled(body: JsonNode): Map<String, Any?> {
        val uuid = body.path("proposal_uuid").textValue() ?: throw Invalid("proposal_uuid is required")
        val id = proposals.entries.firstOrNull { it.value["proposal_uuid"] == uuid }?.key ?: throw Invalid("No such proposal")
        val request = mapper.createObjectNode()
        request.set<JsonNode>("whos_asking", body.path("whos_asking"))
        request.put("proposal_id", id)
        request.set<JsonNode>("prescheduled_recurring_series_details", body.path("prescheduled_recurring_series_details"))
        request.set<JsonNode>("account_context", body.path("account_context"))
        request.set<JsonNode>("sub_services", body.path("sub_services"))
        val booked = book(request)
        @Suppress("UNCHECKED_CAST") val info = booked["ride_info"] as Map<String, Any?>
        // A series every day or week (a city with recurring rides, -Dbackend.recurring=on) holds its rides up to its end date,
        // else the next four; the following rides go before the first, which stays the rider's latest booking.
        // The app writes the series type as its index (OT, D, W, CD).
        val type = body.path("prescheduled_recurring_series_details").path("recurring_series_type").let { if (it.isInt) listOf("OT", "D", "W", "CD").getOrNull(it.asInt()) else it.textValue() }
        val every = mapOf("D" to 86400L, "W" to 604800L)[type]
        if (every != null) {
            if (setting("recurring") != "on") throw Invalid("The city books no recurring rides")
            val first = rides.first { it["ride_id"] == booked["ride_id"] }
            val head = first + mapOf("series_id" to first["ride_id"], "series_type" to if (every == 86400L) "D" else "W")
            rides[rides.indexOf(first)] = head
            val end = body.path("recurring_end_date").takeIf { it.canConvertToLong() }?.asLong()
            (1..if (end == null) 3 else 365).map { it * every }.filter { end == null || (info["pickup_start_ts"] as Number).toLong() + it <= end }
                .forEach { rides.add(rides.indexOf(head), shifted(head, it) + ("ride_id" to ids.incrementAndGet())) }
        }
        return booked + mapOf(
            "pickup_start_timestamp" to info["pickup_start_ts"], "pickup_end_timestamp" to info["pickup_end_ts"],
            "dropoff_end_timestamp" to info["dropoff_end_ts"], "pending_for_assignment" to false,
        ) + (if (setting("prescheduling") != "on" && setting("block_on_demand") != "on") emptyMap() else mapOf(
            // A city that books ahead confirms a booking: its title, and its message with the pickup window the app fills in;
            // one that offers the return (-Dbackend.book_return=on) names its button.
            "title" to if (every != null) "Your rides are booked" else "Your ride is booked", "response_message" to "Pickup {pickup_window}",
            "book_return_button_text" to "Book return".takeIf { setting("book_return") == "on" }))
    }

    /**
     * The rider's payment methods. Cards are offered from one provider (Adyen), whose cards the app encrypts on the device
     * with the client encryption key (the public half of the stand-in's own RSA key) that each payment session carries;
     * the stand-in issues no provider client token. A method is added from what the app sends: a provider token (nonce),
     * encrypted card fields or a voucher, with the card's viewable details; nothing is charged.
     */
    private fun payment(action: String, body: JsonNode): Map<String, Any?> {
        // What is offered and a payment session need no rider: a rider signing up has none yet.
        val rider by lazy { riderId(body) }
        val own by lazy { paymentMethods.computeIfAbsent(rider) { java.util.Collections.synchronizedMap(LinkedHashMap()) } }
        return when (action) {
            "method/get_available" -> mapOf(
                "payment_provider" to PROVIDER,
                "available_payment_methods_details" to listOf(mapOf("name" to "Credit card", "payment_method_type" to CREDIT_CARD, "payment_provider" to PROVIDER)),
            )
            "commuter_benefits/get" -> mapOf("cb_bins" to emptyList<String>())
            "session/create" -> {
                val provider = body.path("payment_provider").textValue() ?: throw Invalid("payment_provider is required")
                if (provider != PROVIDER) throw Invalid("Payment provider $provider is not offered")
                if (body.path("payment_action").isMissingNode) throw Invalid("payment_action is required")
                val session = UUID.randomUUID().toString()
                // A city that verifies card payments with 3-D Secure (3ds=on) has the rider confirm a priced payment on the card issuer's page first.
                val challenge = body.path("price_in_cents").asInt().takeIf { it > 0 && setting("3ds") == "on" }
                    ?.let { "%.2f".format(it / 100.0).also { amount -> challenges[session] = amount } }
                mapOf("payment_client_data_result" to mapOf("amount" to (challenge ?: "0.00"), "currency_name" to "USD", "payment_session" to session,
                    "client_encryption_key" to clientEncryptionKey) + (challenge?.let { mapOf("nonce" to session, "payment_action" to mapOf("type" to "redirect",
                    "url" to server!!.url("/3ds/challenge?session=$session").toString(), "paymentData" to session)) } ?: emptyMap()))
            }
            "provider/init" -> throw Invalid("The stand-in holds no account with payment provider ${body.path("payment_provider").asText()} and issues no client token")
            "method/init" -> {
                val sent = body.path("payment_method").takeIf { it.isObject } ?: throw Invalid("payment_method is required")
                val card = sent.path("credit_card_details")
                // A token of the billing page (the web flow) stands for the card it took, once.
                val webToken = sent.path("payment_method_token").textValue()
                val web = webToken?.let { webCards.remove(it) ?: throw Invalid("The billing page issued no such token") }
                val token = webToken ?: sent.path("nonce").textValue() ?: sent.path("encrypted_card_details").textValue()
                    ?: card.path("encrypted_card_details").takeIf { it.isObject }?.toString() ?: sent.path("voucher_code").textValue()
                if (token.isNullOrBlank()) throw Invalid("A payment method token, encrypted card or voucher is required")
                val methodId = ids.incrementAndGet()
                val viewable = (card.path("viewable_card_details").takeIf { it.isObject }
                    ?.let { @Suppress("UNCHECKED_CAST") (mapper.convertValue(it, Map::class.java) as Map<String, Any?>) } ?: web)?.plus("id" to methodId)
                val method = mapOf(
                    "id" to methodId, "name" to (viewable?.get("cc_name") ?: "Payment method"),
                    "payment_method_type" to sent.path("payment_method_type").asInt(CREDIT_CARD), "payment_provider" to sent.path("payment_provider").textValue(),
                    "viewable_card_details" to viewable, "is_default" to own.isEmpty(), "can_remove" to true, "config_id" to sent.path("config_id").textValue(),
                )
                own[methodId] = method
                // The persona it is added for (else the active one) pays with it while it has no default method.
                personas[rider]?.computeIfPresent(body.path("persona_id").asLong(activePersona[rider] ?: 0)) { _, p -> p + ("default_payment_method_id" to (p["default_payment_method_id"] ?: methodId)) }
                mapOf("payment_method_details" to method, "credit_card" to viewable)
            }
            "method/edit" -> {
                val methodId = body.path("payment_method_id").asLong().takeIf { it in own } ?: throw Invalid("No such payment method")
                val viewable = body.path("payment_method").path("credit_card_details").path("viewable_card_details").takeIf { it.isObject }
                    ?.let { @Suppress("UNCHECKED_CAST") (mapper.convertValue(it, Map::class.java) as Map<String, Any?>) + ("id" to methodId) }
                val method = own.getValue(methodId) + listOfNotNull(viewable?.let { "viewable_card_details" to it })
                own[methodId] = method
                mapOf("payment_method_details" to method, "credit_card" to method["viewable_card_details"])
            }
            "method/remove" -> {
                own.remove(body.path("payment_method_id").asLong()) ?: throw Invalid("No such payment method")
                mapOf("message" to "The payment method was removed")
            }
            else -> throw Invalid("Unknown payment action $action")
        }
    }

    /** Each rider's tickets (id, image url, title), in the order added. */
    private val tickets = ConcurrentHashMap<Long, MutableList<Map<String, Any?>>>()

    /**
     * The rider's tickets. A scanned ticket (add_existing) is validated and kept under the code it carries; the list
     * comes with the texts the tickets screen shows around it. A purchase (the service's ticket types, each with a count)
     * is paid with the rider's card on file, as a booking is (nothing is charged), or by a guest's payment token from the
     * service's web page, each token once; the tickets bought join the rider's. A payment from another provider (a wallet,
     * an app store) answers unpaid.
     */
    private fun tickets(action: String, body: JsonNode): Map<String, Any?> {
        if (action == "purchase") return purchaseTickets(body)
        val own = tickets.computeIfAbsent(riderId(body)) { CopyOnWriteArrayList() }
        return when (action) {
            "get" -> mapOf(
                "ticket_data_list" to own, "title" to "Your tickets", "sub_title" to "Show your ticket when you board",
                "no_ticket_message" to "You have no tickets yet", "load_ticket_failed_message" to "The ticket could not be shown",
            )
            "add_existing" -> {
                val code = body.path("tickets_details").map { it.path("value").asText() }.firstOrNull { it.isNotBlank() }
                    ?: throw Invalid("A ticket code is required")
                if (own.any { it["title"] == code }) throw Invalid("Ticket $code was already added", announcement = announcement("Ticket already added", "Ticket $code is already in your tickets."))
                val id = ids.incrementAndGet().toString()
                own += mapOf("id" to id, "url" to "http://127.0.0.1:8080/tickets/$id.png", "title" to code)
                mapOf("validation_status" to "validated", "ticket_details" to mapOf("id" to id, "title" to code, "activated" to false),
                    "announcement" to announcement("Ticket added", "Ticket $code is in your tickets now."))
            }
            else -> throw Invalid("Unknown tickets action $action")
        }
    }

    private val ticketTypes = mapOf("day_pass" to "Day pass", "single_ride" to "Single ride")
    private val tokensUsed = ConcurrentHashMap.newKeySet<String>()

    private fun purchaseTickets(body: JsonNode): Map<String, Any?> {
        val bought = body.path("tickets").fields().asSequence().map { (type, count) ->
            (ticketTypes[type] ?: throw Invalid("No such ticket type $type")) to count.asInt(0).takeIf { it > 0 }.let { it ?: throw Invalid("A ticket count must be at least 1") }
        }.toList().takeIf { it.isNotEmpty() } ?: throw Invalid("No tickets to buy")
        val nonce = body.path("nonce_details")
        val token = nonce.path("nonce").textValue()?.let { runCatching { mapper.readTree(it).path("via_token").textValue() }.getOrNull() }
        val rider = riderIdOrNull(body)
        when {
            token != null -> if (token.isBlank() || !tokensUsed.add(token)) throw Invalid("This purchase link was already used or is not valid", "PaymentError")
            rider == null -> throw Invalid("Log in to buy tickets")
            nonce.path("nonce").isTextual -> throw Invalid("The payment was not completed: this service takes no payments from this provider", "PaymentError")
            paymentMethods[rider].isNullOrEmpty() -> throw Invalid("Add a payment method to buy tickets", "PaymentError", skipBillingAnnouncement())
        }
        val now = System.currentTimeMillis() / 1000
        val purchased = bought.flatMap { (title, count) -> List(count) { mapOf("ticket_id" to ids.incrementAndGet().toString(), "title" to title, "activation_ts" to now) } }
        rider?.let { id -> tickets.computeIfAbsent(id) { CopyOnWriteArrayList() } += purchased.map { mapOf("id" to it["ticket_id"], "url" to "http://127.0.0.1:8080/tickets/${it["ticket_id"]}.png", "title" to it["title"]) } }
        return mapOf("tickets" to purchased)
    }

    /**
     * A city that lets riders sign up without a payment method (-Dbackend.skip_billing=on) asks for one, when they first pay, in
     * an announcement whose buttons open the billing screen or close it.
     */
    private fun skipBillingAnnouncement() = setting("skip_billing")?.takeIf { it == "on" }?.let {
        mapOf("announcement_id" to UUID.randomUUID().toString(), "title" to "Add a payment method", "body" to "Add a card to pay for your rides and tickets.",
            "buttons" to listOf(mapOf("label" to "Add payment method", "action" to "OPEN_BILLING"), mapOf("label" to "Not now", "action" to "DISMISS")))
    }

    /** The help center's actions, as a support backend offers them: here one, reporting a lost item, for riders and guests alike. */
    private fun supportActions(): List<Map<String, Any?>> = listOf(mapOf(
        "action_id" to "lost_item", "item_title" to "I lost an item", "icon" to "sc_spyglass",
        "action_info" to mapOf("action_type" to "details", "action_parameters" to mapOf("icon" to "sc_action_lost_item", "action_view_title" to "Lost item")),
    ))

    /** An action's details: what the screen says and how its button reaches support (by email); about a ride of the rider's own, its summary. */
    private fun supportActionDetails(body: JsonNode): Map<String, Any?> {
        if (body.path("action_id").textValue() != "lost_item") throw Invalid("No such support action")
        val rideId = body.path("ride_id").takeIf { it.canConvertToLong() }?.asLong()
        val ride = rides.firstOrNull { it["ride_id"] == rideId && it["rider_id"] == riderIdOrNull(body) }
        return mapOf(
            "header" to "Lost an item?", "sub_header" to "Tell us what you lost and where; we will ask the driver.",
            "action_button_title" to "Email support", "go_to_ride_history_link_text" to "Go to your rides",
            "execute_action" to mapOf("action_details_type" to "ActionDetailsEmail", "execute_action_parameters" to mapOf("support_email" to "support@example.com")),
            "ride_summary" to ride?.let { mapOf("ride_id" to it["ride_id"], "ride_occurrence_description" to mapOf("timestamp" to System.currentTimeMillis() / 1000.0)) },
        )
    }

    /**
     * A city that explains its errors in announcements (-Dbackend.error_announcement=ACTION: the action of its one button, e.g.
     * DISMISS, or OPEN_URL to the city's help page) sends each error's message as one.
     */
    private fun errorAnnouncement(message: String?) = setting("error_announcement")?.let { action ->
        mapOf("announcement_id" to UUID.randomUUID().toString(), "title" to "We could not do that", "body" to message, "buttons" to listOf(
            mapOf("label" to if (action == "OPEN_URL") "Read more" else "OK", "action" to action, "action_data" to mapOf("url" to server!!.url("/help/errors").toString()))))
    }

    /** A message for the rider with one button that closes it. */
    private fun announcement(title: String, body: String) = mapOf("announcement_id" to UUID.randomUUID().toString(), "title" to title, "body" to body,
        "buttons" to listOf(mapOf("label" to "OK", "action" to "DISMISS")))

    /** How riders of the city reach support (a phone line, an email address) and the legal pages, as a support backend configures them. */
    private fun supportConfiguration() = mapOf("contact_support_configurations" to mapOf(
        "header" to "Contact us",
        "contact_support_items" to mapOf(
            "call_contact_support_details" to mapOf("label" to "Call us", "show_additional_default_support_options" to false,
                "options" to listOf(mapOf("label" to "Support line", "phone" to "+15550100", "is_default" to true))),
            "email_contact_support_details" to mapOf("label" to "Email us", "show_additional_default_support_options" to false,
                "options" to listOf(mapOf("label" to "Support", "email" to "support@example.com", "is_default" to true))),
        ),
        "legal_items" to listOf(mapOf("label" to "Legal", "links" to listOf(
            mapOf("id" to "terms", "label" to "Terms of use", "url" to server!!.url("/help/terms").toString(), "type" to "URL"),
            mapOf("id" to "privacy", "label" to "Privacy questions", "url" to "mailto:privacy@example.com", "type" to "MAILTO"),
        ))),
    ))

    /** The web page of a stage (the rider's tickets, adding or buying one, a payment method) on this server, and the domains whose scripts may call the app. */
    private fun webVerification(body: JsonNode): Map<String, Any?> {
        val stage = body.path("stage").textValue()?.takeIf { it.isNotBlank() } ?: throw Invalid("stage is required")
        val page = server!!.url("/web/$stage").newBuilder().addQueryParameter("lang", body.path("locale").textValue() ?: "en").build()
        return mapOf("url" to page.toString(), "success_redirect_url" to server!!.url("/web/$stage/done").toString(),
            "title" to stage.replace('_', ' ').replaceFirstChar { it.uppercase() }, "java_script_allowed_domains" to listOf(page.host))
    }

    /**
     * The rider app's settings group: force update is on where the city sets the oldest app version that must update or the one
     * that is asked to (-Dbackend.required_app_version, -Dbackend.recommended_app_version), reCAPTCHA where -Dbackend.recaptcha=on,
     * the live trip notification (and the push token upload) where -Dbackend.live_activity=on,
     * the upcoming-rides banner, I'm late and changing the passengers of a ride waiting for its pickup where
     * -Dbackend.upcoming_rides_banner=on, -Dbackend.im_late=on, -Dbackend.edit_ride_in_wfr=on, live tracking of fixed-route
     * buses where -Dbackend.live_fixed_route=on.
     */
    private fun flexitySettings(): Map<String, Any?> {
        val required = setting("required_app_version")
        val recommended = setting("recommended_app_version")
        // A city that uses none of these features sends no settings.
        val features = listOfNotNull(
            ("eng-52621:force_update_rider_app" to true).takeIf { required != null || recommended != null },
            ("eng-51812:apply_recaptcha_filter_in_rider_app_and_webapp" to true).takeIf { setting("recaptcha") == "on" },
            ("eng-45313:rider_app_live_activity" to true).takeIf { setting("live_activity") == "on" },
            ("eng-51778:upcoming_rides_banner_enabled" to true).takeIf { setting("upcoming_rides_banner") == "on" },
            ("eng-52791:enable_im_late_android" to true).takeIf { setting("im_late") == "on" },
            ("eng_43398_edit_passenger_count_in_wfr" to true).takeIf { setting("edit_ride_in_wfr") == "on" },
            ("eng-58912:rider_live_fixed_route_experience" to true).takeIf { setting("live_fixed_route") == "on" },
        ).toMap()
        val subServices = SUB_SERVICES.map { (id, name) -> mapOf("id" to id, "name" to name, "description" to "$name in the city", "use_case" to id,
            "is_public_service" to true, "is_active" to true) }.takeIf { setting("sub_services") == "on" }
        if (features.isEmpty() && subServices == null) return emptyMap()
        return mapOf("settings" to mapOf("city_id" to CITY_ID, "rider_android_minimum_version_required" to (required ?: "1.0.0"),
            "rider_android_minimum_version_recommended" to (recommended ?: "1.0.0"), "detailed_sub_services" to subServices,
            "capping_types" to setting("ride_capping")?.let { listOf(mapOf("id" to RIDE_CAP, "display_name" to "Monthly rides", "sub_service_id" to "on_demand",
                "capping_period" to "MONTH", "capping_options" to listOf(it.toInt()), "is_active" to true)) }), "features" to features)
    }

    /** A ticket's image: its code as a QR code (PNG), for whoever holds the ticket's link. */
    private fun ticketImage(id: String): MockResponse {
        val code = tickets.values.flatten().firstOrNull { it["id"] == id }?.get("title")?.toString() ?: throw Invalid("No such ticket")
        val matrix = com.google.zxing.qrcode.QRCodeWriter().encode(code, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240)
        val image = java.awt.image.BufferedImage(matrix.width, matrix.height, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }
        return MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(png.toByteArray()))
    }

    /** Each rider's ride credit in cents, auto refill, promo codes used, password and concessions switched on. */
    private val credit = ConcurrentHashMap<Long, Long>()
    private val autoRefill = ConcurrentHashMap.newKeySet<Long>()
    private val codesUsed = ConcurrentHashMap<Long, MutableSet<String>>()
    private val passwords = ConcurrentHashMap<Long, String>()
    private val concessionsOn = ConcurrentHashMap<Long, MutableSet<String>>()
    /** The promo codes the service gives out, with the credit each grants in cents; a rider's referral code (RIDER<id>) grants 5.00 to others. */
    private val promoCodes = mapOf("SPRING25" to 2500L, "WELCOME10" to 1000L)
    private val creditOptions = listOf(1000L to 1000L, 2000L to 2200L).mapIndexed { i, (pay, grant) ->
        mapOf("id" to i + 1L, "amount_to_pay_in_cents" to pay, "amount_granted_in_cents" to grant, "currency" to "USD",
            "option_body" to "Get %.2f".format(java.util.Locale.US, grant / 100.0), "option_explanation" to "Pay %.2f".format(java.util.Locale.US, pay / 100.0),
            "option_confirmation" to "Buy %.2f of ride credit for %.2f?".format(java.util.Locale.US, grant / 100.0, pay / 100.0))
    }
    private val passOptions = listOf(mapOf("id" to 11L, "amount_to_pay_in_cents" to 4900L, "currency" to "USD", "color" to "#1E88E5",
        "option_body" to "Monthly pass", "option_explanation" to "Unlimited rides for 30 days", "includes_tax" to true))

    /** The rider's ride credit; no pass is ever paid for here, so the balance without a pass is the same. */
    private fun balance(id: Long) = (credit[id] ?: 0L).let {
        val shown = "%.2f".format(java.util.Locale.US, it / 100.0)
        mapOf("balance_as_string" to shown, "balance_without_pass_as_string" to shown, "balance_ride_credit" to it / 100.0, "do_auto_refill" to (id in autoRefill))
    }

    /** What the account offers the rider: credit and passes to buy, and whether a wheelchair-accessible vehicle is asked for (the WAV concession). */
    private fun offers(id: Long): Map<String, Any?> = mapOf(
        "buy_rides_info" to mapOf("autorefill_header" to "Auto refill", "autorefill_sub_header" to "Buy the first option again when the balance runs out",
            "autorefill_confirmation_text" to "Turn auto refill on?"),
        "credit_purchase_options" to creditOptions, "subscription_purchase_options" to passOptions,
        "buy_subscription_info" to mapOf("auto_renew_header" to "Auto renew", "auto_renew_subheader" to "Renew the pass when it ends", "menu_name" to "Ride passes"),
        "wav_info" to mapOf("is_wav" to (profiles[id]?.get("wav_required") == true), "wav_title" to "Wheelchair accessible vehicle"),
    )

    /** A code the service gives out, or another rider's referral code, grants its credit once; the updated account comes back. */
    private fun usePromoCode(id: Long, code: String): Map<String, Any?> {
        if (code.isEmpty()) throw Invalid("A promo code is required")
        val grant = promoCodes[code] ?: code.removePrefix("RIDER").toLongOrNull()?.takeIf { it != id && profiles.containsKey(it) && code.startsWith("RIDER") }?.let { 500L }
            ?: throw Invalid("The promo code $code is not valid", "InvalidPromoCode")
        if (!codesUsed.computeIfAbsent(id) { ConcurrentHashMap.newKeySet() }.add(code)) throw Invalid("You already used the promo code $code", "InvalidPromoCode")
        credit.merge(id, grant, Long::plus)
        @Suppress("UNCHECKED_CAST") val account = account(id)["rider_account"] as Map<String, Any?>
        return mapOf("message" to "%.2f of ride credit was added to your account".format(java.util.Locale.US, grant / 100.0), "rider_account" to account, "wav_code" to false)
    }

    /**
     * Buying credit or a pass needs a payment method on file and a known option; nothing is charged here, so the purchase
     * answers unpaid. Auto refill and auto renew are settings: refill needs a payment method, renew an active pass.
     */
    private fun purchase(action: String, id: Long, body: JsonNode): Map<String, Any?> {
        val hasCard = paymentMethods[id].orEmpty().isNotEmpty()
        @Suppress("UNCHECKED_CAST") fun riderAccount() = account(id)["rider_account"] as Map<String, Any?>
        return when (action) {
            "make" -> {
                // Credit is bought by its option_id, a pass by its subscription_id.
                val credit = body.path("option_id").asLong(-1)
                val pass = body.path("subscription_id").asLong(-1)
                if (creditOptions.none { it["id"] == credit } && passOptions.none { it["id"] == pass }) throw Invalid("No such purchase option")
                if (!hasCard) throw Invalid("Add a payment method to buy this", "PaymentError", skipBillingAnnouncement())
                throw Invalid("The payment was not completed: this service charges no card", "PaymentError")
            }
            "auto_refill/set" -> {
                val on = body.path("auto_refill").takeIf { it.isBoolean }?.asBoolean() ?: throw Invalid("auto_refill is required")
                if (on && !hasCard) throw Invalid("Add a payment method to turn auto refill on", "PaymentError")
                if (on) autoRefill += id else autoRefill -= id
                mapOf("rider_account" to riderAccount(), "message" to if (on) "Auto refill is on" else "Auto refill is off")
            }
            "auto_renew/set" -> {
                if (!body.path("auto_renew").isBoolean) throw Invalid("auto_renew is required")
                throw Invalid("You have no active pass to renew")
            }
            else -> throw Invalid("Unknown purchase action $action")
        }
    }

    /** The current password (as set at the first login, or last changed) must match; the new one needs 6 characters. */
    private fun changePassword(id: Long, body: JsonNode): Map<String, Any?> {
        if (body.path("current_password").asText() != passwords[id]) throw Invalid("The current password is not correct", "ContactDataInvalid")
        val new = body.path("new_password").asText()
        if (new.length < 6) throw Invalid("The new password needs at least 6 characters", "ContactDataInvalid")
        passwords[id] = new
        return mapOf("message" to "Your password was changed", "new_identity" to mapOf("id" to id, "auth_token" to "token-$id", "account_type" to 0))
    }

    /** The amount of each payment session whose 3-D Secure page the rider has yet to confirm. */
    private val challenges = ConcurrentHashMap<String, String>()

    /** The card each token of the billing page stands for (its last four digits), until a payment method is made of it. */
    private val webCards = ConcurrentHashMap<String, Map<String, Any?>>()

    /**
     * The city's billing page for the web payment flow (web_payment_processor=on): a card form; a number that passes the Luhn
     * check gets a token that the page hands the app through its PaymentWebViewJS bridge, a wrong one an error the app shows.
     */
    private fun billingPage(path: String, body: JsonNode): MockResponse {
        val number = body.path("number").asText().filter(Char::isDigit)
        val valid = number.length in 12..19 && number.reversed().mapIndexed { i, c -> (c - '0').let { if (i % 2 == 1) (it * 2).let { d -> if (d > 9) d - 9 else d } else it } }.sum() % 10 == 0
        val page = when {
            path == "/web/add_payment_method" -> "<form action=\"/web/add_payment_method/card\">Card number <input name=\"number\"><button>Add card</button></form>"
            !valid -> "<script>PaymentWebViewJS.onError(true, 'The card number is not valid')</script>"
            else -> "web-${UUID.randomUUID()}".also { webCards[it] = mapOf("last_four_digits" to number.takeLast(4)) }
                .let { "<script>PaymentWebViewJS.onComplete('$it', $CREDIT_CARD, null)</script>" }
        }
        return MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>$page</body></html>")
    }

    /** The city lets riders delete their account from the profile, after a confirmation. */
    private fun accountConfiguration(): Map<String, Any?> = mapOf(
        // A city whose payment methods are added on its billing page (web_payment_processor=on).
        "app_configuration_map" to mapOf("web_payment_processor" to (setting("web_payment_processor") == "on")),
        // A city with sub-services lets the rider choose among them on the map (sub_services=on).
        "show_sub_service_selector" to (setting("sub_services") == "on"),
        "configuration_announcements" to mapOf("delete_account_announcement" to mapOf(
        "announcement_id" to "delete_account", "title" to "Delete your account?", "body" to "Your profile, payment methods and ride credit will be deleted.",
        "buttons" to listOf(mapOf("label" to "Delete", "action" to "TRIGGER_DELETE_ACCOUNT"), mapOf("label" to "Cancel", "action" to "DISMISS")))))

    /** The rider asks for the account to be deleted (once; a retry re-sends it): the request is taken and the rider told when it happens. */
    private val deletions = ConcurrentHashMap.newKeySet<Long>()
    private fun deleteAccount(id: Long, again: Boolean): Map<String, Any?> {
        if (!profiles.containsKey(id)) throw Invalid("No account for rider $id")
        if (!deletions.add(id) && !again) throw Invalid("The deletion of this account was already requested")
        return mapOf("delete_account_announcement" to mapOf("announcement_id" to "account_deleted_$id", "title" to "Deletion requested",
            "body" to "Your account and its data will be deleted within 30 days.", "buttons" to listOf(mapOf("label" to "Got it", "action" to "DISMISS"))))
    }

    /** What the share screen offers: the rider's referral code (a promo code for others) and a share message with it. */
    private fun shareConfigurations(id: Long): Map<String, Any?> {
        if (!profiles.containsKey(id)) throw Invalid("No account for rider $id")
        val message = "Ride with me: use my code RIDER$id for 5.00 off your first ride."
        return mapOf("share_message" to message, "promo_code" to "RIDER$id", "follow_us_options" to emptyList<Any>(),
            "referral_sharing_options" to listOf(mapOf("type" to "Native", "share_message" to message, "email_subject" to "A ride for you", "email_body" to message)))
    }

    /** The concessions a rider may switch on (by number): a senior fare that needs a card number (the WAV switch is the account's wav_info). */
    private fun concessions(action: String, id: Long, body: JsonNode): Map<String, Any?> {
        val on = concessionsOn.computeIfAbsent(id) { ConcurrentHashMap.newKeySet() }
        fun data() = listOf(
            mapOf("id" to SENIOR, "name" to "Senior fare", "description" to "For riders aged 65 and over", "is_enabled" to (SENIOR in on), "is_editable" to true,
                "dynamic_fields" to listOf(mapOf("id" to "card", "server_key" to "senior_card_number", "name" to "Senior card number", "type" to "text", "min_length" to 6))),
        )
        return when (action) {
            "get" -> mapOf("concessions_data" to data(), "form_data" to mapOf("page_title" to "Special settings", "page_sub_title" to "Tell us what you need on a ride"))
            "set" -> {
                val concession = body.path("concession_id").asText()
                if (concession != SENIOR) throw Invalid("No such concession")
                val enable = body.path("enable").takeIf { it.isBoolean }?.asBoolean() ?: throw Invalid("enable is required")
                if (enable && concession == SENIOR && body.path("input_fields").none { it.path("senior_card_number").asText().length >= 6 })
                    throw Invalid("A senior card number of at least 6 characters is required")
                if (enable) on += concession else on -= concession
                mapOf("success" to true, "concessions_data" to data(), "success_message" to "Your settings were saved")
            }
            else -> throw Invalid("Unknown concessions action $action")
        }
    }

    private const val SENIOR = "2"
    /** The rider of the device: the last one a POST named; a GET that names none (the app adds the header for some hosts only) is theirs. */
    @Volatile private var deviceRider: Long? = null
    /** The service's clock, in seconds; [clockShiftSeconds] moves it on, as the hours of a day pass. */
    @Volatile var clockShiftSeconds = 0L
    private fun now() = System.currentTimeMillis() / 1000 + clockShiftSeconds

    /**
     * A ride moves on with the clock: accepted (a driver on the way) until its pickup, boarded until its drop-off, then finished.
     * Where riders miss their rides (-Dbackend.no_show=on) the driver waits through the pickup window, then the ride ends as a no-show.
     */
    private fun status(ride: Map<String, Any?>): String {
        @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as? Map<String, Any?> ?: emptyMap()
        val at = now()
        return when {
            at < ((info["pickup_start_ts"] ?: ride["pickup_ts"]) as? Number ?: 0L).toLong() -> "ACCEPTED"
            setting("no_show") == "on" -> if (at < (info["pickup_end_ts"] as? Number ?: 0L).toLong()) "ACCEPTED" else "NO_SHOW"
            at < (info["dropoff_end_ts"] as? Number ?: 0L).toLong() -> "BOARDED"
            else -> "FINISHED"
        }
    }

    /**
     * The rider's latest ride as it stands: accepted or boarded, with its driver, van, pickup and drop-off (place and
     * ETA); once finished, no current ride, and the ride to give feedback on. A ride booked ahead gets its driver within the hour of its pickup.
     */
    private fun heartbeat(body: JsonNode): Map<String, Any?> {
        // A bus journey booked ahead is ridden on the city's buses: no van of the service comes for it.
        val ride = rides.lastOrNull { it["rider_id"] == riderIdOrNull(body) && ((it["pickup_ts"] as? Number)?.toLong() ?: 0L) - now() < 3600 && !journeys.containsKey(it["proposal_uuid"].toString()) } ?: return emptyMap()
        val status = status(ride)
        if (status == "FINISHED") return if ("feedback" in ride) emptyMap() else mapOf("feedback_ride" to ride["ride_id"])
        if (status == "NO_SHOW") return mapOf("ride_supplier" to "VIA", "current_ride_details" to mapOf("ride_id" to ride["ride_id"], "ride_status" to status,
            "no_show_message" to "Your driver waited at the pickup but could not find you, so the ride was cancelled as a no-show."))
        @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as? Map<String, Any?> ?: emptyMap()
        val details = historyDetails(ride)
        fun stop(place: Any?, lines: Any?, eta: Any?) = mapOf("eta_time" to eta,
            "location" to mapOf("latlng" to (place as? Map<*, *>)?.get("latlng"), "short_description" to (lines as List<*>).firstOrNull()))
        val rideInfo = info + mapOf(
            "driver_id" to DRIVER_ID, "driver_info" to mapOf("id" to DRIVER_ID, "name" to mapOf("first_name" to "Sam", "last_name" to "Rivera"), "phone_number" to "+12125550142"),
            "van_info" to mapOf("van_id" to 21, "van_model" to "Grey minivan", "plate_number" to "VAN 2121", "plate_number_str" to "VAN 2121", "qr_code" to 2121,
                "current_location" to mapOf("latlng" to vanAt(info, status))),
            "pickup" to stop(info["origin"], details["origin_address"], info["pickup_start_ts"]),
            "dropoff" to stop(info["destination"], details["destination_address"], info["dropoff_end_ts"]),
        )
        // A city with I'm late (-Dbackend.im_late=on) books a ride as a journey whose leg with the service is pending until its pickup.
        val journey = mapOf("proposal_uuid" to ride["proposal_uuid"], "via_ride_status" to "PENDING",
            "title" to "Your trip to ${(details["destination_address"] as List<*>).firstOrNull()}").takeIf { setting("im_late") == "on" && status == "ACCEPTED" }
        return mapOf("ride_supplier" to "VIA", "current_ride_details" to mapOf("ride_id" to ride["ride_id"], "ride_status" to status, "show_masked_phone" to true, "ride_info" to rideInfo),
            "inter_modal_data" to journey, "route_identifier" to "route-${ride["ride_id"]}-$status")
    }

    /**
     * The van's route of a heartbeat's route identifier (its ride and status): while accepted from the van through the
     * pickup (a stop) to the drop-off, once boarded from the van to the drop-off; a route no longer driven is unknown.
     */
    private fun route(body: JsonNode): Map<String, Any?> {
        val (rideId, status) = Regex("route-(\\d+)-(ACCEPTED|BOARDED)").matchEntire(body.path("route_id").asText())?.destructured
            ?: throw Invalid("No such route", "CouldNotGetRiderCurrentRideRouteError")
        val ride = rides.firstOrNull { it["ride_id"] == rideId.toLong() && it["rider_id"] == (riderIdOrNull(body) ?: deviceRider) && status(it) == status }
            ?: throw Invalid("No such route", "CouldNotGetRiderCurrentRideRouteError")
        @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as Map<String, Any?>
        fun place(name: String) = (info[name] as Map<*, *>)["latlng"]
        val pickup = listOf(mapOf("latlng" to place("origin"), "stop_point_id" to 1)).takeIf { status == "ACCEPTED" }.orEmpty()
        return mapOf("route_points" to listOf(mapOf("latlng" to vanAt(info, status), "stop_point_id" to 0)) + pickup + mapOf("latlng" to place("destination"), "stop_point_id" to 0),
            "stop_points" to listOf(mapOf("stop_point_id" to 1, "stop_location" to mapOf("latlng" to place("origin")),
                "pickups" to listOf(mapOf("ride_id" to ride["ride_id"])), "dropoffs" to emptyList<Any>())).takeIf { status == "ACCEPTED" }.orEmpty(),
            "notify_distance" to 200)
    }
    private const val DRIVER_ID = 7L

    /** Where the van is: coming to the pickup on the line through origin and destination (10 minutes out), then on its way to the drop-off. */
    private fun vanAt(info: Map<String, Any?>, status: String): Map<String, Double>? {
        val from = (info["origin"] as? Map<*, *>)?.get("latlng") as? Map<*, *> ?: return null
        val to = (info["destination"] as? Map<*, *>)?.get("latlng") as? Map<*, *> ?: return null
        val pickup = (info["pickup_start_ts"] as Number).toLong()
        val f = if (status == "ACCEPTED") (now() - pickup) / 600.0 else (now() - pickup).toDouble() / ((info["dropoff_end_ts"] as Number).toLong() - pickup).coerceAtLeast(1)
        return listOf("lat", "lng").associateWith { (from[it] as Double) + ((to[it] as Double) - (from[it] as Double)) * f }
    }

    /**
     * How a ride from the origin may be booked: a city that books ahead (-Dbackend.prescheduling=on) offers rides now and
     * later, chosen by pickup time or, once the destination is known, by arrival time; any other city offers rides now only.
     */
    private fun timeslotMethods(body: JsonNode): Map<String, Any?> {
        latLng(body.path("origin_geopoint"), "origin_geopoint")
        if (setting("prescheduling") != "on" && setting("block_on_demand") != "on") return mapOf("booking_types" to listOf("IMMEDIATE"), "supported_timeslots_methods" to emptyList<String>())
        return mapOf("booking_types" to listOfNotNull("IMMEDIATE".takeIf { setting("block_on_demand") != "on" }, "SCHEDULED"),
            "supported_timeslots_methods" to listOfNotNull("departure", "arrival".takeIf { body.path("destination_geopoint").isObject }))
    }

    /** What the rider is asked about a finished ride: its stars, with labels for a low rating, and tips of 10, 15 and 20 percent of its cost (cents). */
    private fun postRideData(ride: Map<String, Any?>): Map<String, Any?> {
        if (status(ride) != "FINISHED") throw Invalid("The ride has not finished")
        @Suppress("UNCHECKED_CAST") val cents = (((ride["ride_info"] as Map<String, Any?>)["ride_cost"] as Number).toDouble() * 100).toInt()
        val labels = listOf("Late pickup", "Route", "Driver", "Vehicle").mapIndexed { i, text -> mapOf("id" to i + 1, "text" to text, "is_selected" to false) }
        val stars = (1..5).map { n -> mapOf("title" to if (n < 4) "What went wrong?" else "What went well?", "labels" to labels.takeIf { n < 4 }.orEmpty(),
            "free_text_title" to "Comment", "free_text_prompt" to "Tell us more", "free_text_placeholder" to "Your comment") }
        val tips = listOf(10, 15, 20).map { p -> (cents * p / 100).let { mapOf("amount" to it, "title" to "$%.2f".format(it / 100.0), "subtitle" to "$p%", "is_custom" to false) } }
        return mapOf(
            "tipping_params" to mapOf("title" to "Tip Sam", "currency" to "USD", "tipping_objects" to tips, "is_pre_selected" to false, "chosen_index" to -1,
                "manual_tipping_object" to mapOf("title" to "Other", "is_custom" to true, "back_button_title" to "Back")),
            "feedback_params" to mapOf("ride_supplier" to "VIA", "feedback_stars_details" to stars,
                "feedback_info" to mapOf("title" to "How was your ride?", "sub_title" to "Rate your ride with Sam", "body" to "Your feedback helps us improve", "buttons" to listOf(mapOf("label" to "Submit")))),
        )
    }

    /** The rider's rating (1 to 5 stars, or none), comment and tip of a finished ride, kept with it; the ride asks for feedback no more. */
    private fun rideFeedback(body: JsonNode): Map<String, Any?> {
        val ride = ownRide(body)
        if (status(ride) != "FINISHED") throw Invalid("The ride has not finished")
        val rating = body.path("rating").takeIf { it.canConvertToInt() }?.asInt()
        if (rating != null && rating !in 1..5) throw Invalid("A rating is 1 to 5 stars")
        rides[rides.indexOf(ride)] = ride + ("feedback" to mapOf("rating" to rating, "comment" to body.path("comment").textValue(),
            "tip_position" to body.path("selected_tip_position").takeIf { it.canConvertToInt() }?.asInt()))
        return mapOf("feedback_response_text" to "Thanks for your feedback")
    }

    /** A tip for the rider's last finished ride: one of its offered tips (by position) or an amount of their own (cents, more than 0). */
    private fun tip(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        val ride = rides.lastOrNull { it["rider_id"] == rider && status(it) == "FINISHED" } ?: throw Invalid("No finished ride to tip")
        val position = body.path("selected_tip_position").takeIf { it.canConvertToInt() }?.asInt()
        val custom = body.path("custom_tip_amount").takeIf { it.canConvertToInt() }?.asInt()
        if ((position == null || position !in 0..3) && (custom == null || custom <= 0)) throw Invalid("A tip is one of the offered ones or an amount")
        rides[rides.indexOf(ride)] = ride + ("tip" to (custom ?: position))
        return emptyMap()
    }

    /** Pickup times the rider may book ahead: every 15 minutes from the next quarter hour for two days (eight with recurring rides). */
    private fun timeslots(body: JsonNode): Map<String, Any?> {
        riderId(body)
        val first = (now() / 900 + 1) * 900
        // A city with recurring rides (-Dbackend.recurring=on) repeats them every day or every week.
        val types = if (setting("recurring") == "on") listOf("D" to "Every day", "W" to "Every week") else listOf("OT" to "Once")
        return mapOf("timeslot_opening_ts" to (0 until (if (setting("recurring") == "on") 8 else 2) * 96).map { first + it * 900L }, "timeslot_duration_sec" to 900,
            "timeslot_method" to (body.path("timeslot_method").textValue() ?: "departure"),
            "series_types" to types.map { (type, title) -> mapOf("type" to type, "title" to title, "subtitle" to title) })
    }

    /**
     * Changes the passengers of a ride waiting for its pickup (the counts of its plus-one types; the request names the
     * ride only, so the rider is the device's): the estimate names the price, confirm keeps the change.
     */
    private fun editRide(confirm: Boolean, body: JsonNode): Map<String, Any?> {
        val ride = rides.firstOrNull { it["ride_id"] == body.path("ride_id").asLong() && it["rider_id"] == (riderIdOrNull(body) ?: deviceRider) }
            ?: throw Invalid("No such ride")
        if (status(ride) != "ACCEPTED") throw Invalid("The ride can no longer be changed")
        val passengers = body.path("prescheduled_recurring_series_ride").path("prescheduled_recurring_series_details").path("plus_one_types").sumOf { it.path("count").asInt() }
        if (passengers < 1) throw Invalid("At least one passenger is required")
        @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as Map<String, Any?>
        if (confirm) rides[rides.indexOf(ride)] = ride + mapOf("passengers_count" to passengers, "ride_info" to info + ("passengers" to passengers))
        val price = ((info["ride_cost"] as Number).toDouble() * 100).toInt()
        return mapOf("success" to true, "possible" to true, "estimated_price" to price, "original_price" to price, "estimated_price_str" to info["ride_cost_as_string"])
    }

    /** The rides of a ride's series from it on (the ride alone if it is in none). */
    private fun following(ride: Map<String, Any?>) = rides.filter { it == ride ||
        ride["series_id"] != null && it["series_id"] == ride["series_id"] && (it["pickup_ts"] as Number).toLong() > (ride["pickup_ts"] as Number).toLong() }

    /** A ride moved by some seconds: its pickup and drop-off with it. */
    private fun shifted(ride: Map<String, Any?>, seconds: Long): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as Map<String, Any?>
        val moved = info + listOf("pickup_start_ts", "pickup_end_ts", "dropoff_end_ts").associateWith { (info[it] as Number).toLong() + seconds }
        return ride + mapOf("pickup_ts" to moved["pickup_start_ts"], "ride_info" to moved)
    }

    /**
     * A ride still to come moved to another pickup time the city offers (a quarter hour, ahead of now), with edit_series the
     * following rides of its series by as much; the moved rides and their series come back as the next rides show them.
     */
    private fun moveRide(body: JsonNode): Map<String, Any?> {
        val asked = body.path("prescheduled_recurring_series_ride")
        val ride = rides.firstOrNull { it["ride_id"] == asked.path("id").asLong() && it["rider_id"] == riderId(body) } ?: throw Invalid("No such ride")
        if (status(ride) != "ACCEPTED") throw Invalid("The ride can no longer be changed")
        val to = asked.path("prescheduled_recurring_series_ride_details").path("opening_time_slots_ts").asLong()
        if (to <= now() || to % 900 != 0L) throw Invalid("Choose one of the offered pickup times")
        val shift = to - (ride["pickup_ts"] as Number).toLong()
        val moved = (if (body.path("edit_series").asBoolean()) following(ride) else listOf(ride)).map { old -> shifted(old, shift).also { rides[rides.indexOf(old)] = it } }
        @Suppress("UNCHECKED_CAST") val info = moved.first()["ride_info"] as Map<String, Any?>
        return mapOf("pickup_start_timestamp" to info["pickup_start_ts"], "pickup_end_timestamp" to info["pickup_end_ts"], "dropoff_end_timestamp" to info["dropoff_end_ts"],
            "prescheduled_recurring_series_rides" to moved.map { seriesRide(it) }, "prescheduled_recurring_series" to series(moved.first()))
    }

    /** A ride's series as the next rides show it: one ride booked once, or a series every day or week with its rides still to come. */
    private fun series(ride: Map<String, Any?>): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as Map<String, Any?>
        val details = historyDetails(ride)
        val id = ride["series_id"] ?: ride["ride_id"]
        // A series is of the sub-service its rides were booked with.
        return mapOf("id" to id, "sub_service" to ride["sub_service"], "rides_number" to rides.count { (it["series_id"] ?: it["ride_id"]) == id && status(it) == "ACCEPTED" },
            "prescheduled_recurring_series_details" to mapOf("origin" to place(info["origin"], details["origin_address"]),
                "destination" to place(info["destination"], details["destination_address"]), "passengers" to details["passengers_count"],
                "recurring_series_type" to (ride["series_type"] ?: "OT")))
    }

    private fun place(at: Any?, lines: Any?) = mapOf("latlng" to (at as? Map<*, *>)?.get("latlng"), "short_description" to (lines as List<*>).firstOrNull())

    /** A ride still to come with its pickup window, places and cost; one within the hour shows its trip, one further ahead may still be moved to another time. */
    private fun seriesRide(ride: Map<String, Any?>): Map<String, Any?> {
        @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as Map<String, Any?>
        val details = historyDetails(ride)
        val origin = place(info["origin"], details["origin_address"])
        val destination = place(info["destination"], details["destination_address"])
        return mapOf("id" to ride["ride_id"], "series_id" to (ride["series_id"] ?: ride["ride_id"]),
            "legs_details" to mapOf("enable_view_trip" to ((info["pickup_start_ts"] as Number).toLong() - now() < 3600), "proposal_id" to ride["proposal_uuid"], "total_ride_cost" to details["ride_cost_str"],
                // Its legs as the proposal previewed them: a bus journey's, else the one own-service leg.
                "legs_preview" to (info["legs_preview"] ?: listOf(mapOf("type" to "via", "duration" to info["duration_sec"])))),
            "prescheduled_recurring_series_ride_details" to mapOf("opening_time_slots_ts" to info["pickup_start_ts"], "closing_time_slots_ts" to info["pickup_end_ts"],
                "pickup" to mapOf("requested_location" to origin, "location" to origin, "planned_time" to info["pickup_start_ts"]),
                "dropoff" to mapOf("requested_location" to destination, "location" to destination, "planned_time" to info["dropoff_end_ts"]),
                "ride_cost" to details["ride_cost_str"], "display_status" to BOOKED,
                // A city on prescheduling v3 (prescheduling=on) shows each ride by its display times: the pickup window, the latest drop-off.
                "display_time" to listOf(mapOf("prefix" to "Pickup", "opening_timeslot_ts" to info["pickup_start_ts"], "closing_timeslot_ts" to info["pickup_end_ts"]),
                    mapOf("prefix" to "Drop-off by", "opening_timeslot_ts" to info["dropoff_end_ts"], "closing_timeslot_ts" to info["dropoff_end_ts"])).takeIf { setting("prescheduling") == "on" }))
    }

    /** The rider's rides still to come, each in its series (a ride booked once is a series of one). */
    private fun nextRides(body: JsonNode): Map<String, Any?> {
        val own = rides.filter { it["rider_id"] == riderId(body) && status(it) == "ACCEPTED" }
        return mapOf("prescheduled_recurring_series_rides" to own.map { seriesRide(it) }, "prescheduled_recurring_series" to own.distinctBy { it["series_id"] ?: it["ride_id"] }.map { series(it) },
            "display_status_info_list" to if (own.isEmpty()) emptyList() else listOf(BOOKED))
    }
    private val BOOKED = mapOf("type" to "confirmed", "text" to "Booked", "color" to "#2E7D32")
    /** The side menu a city configures: every entry the app's menu handles, each with its label (a link entry with its page). */
    private fun menuMetadata() = mapOf("menu_items" to listOf(
        "inbox" to "Inbox", "edit_profile" to "Profile", "favorites" to "Favorites", "ride_history" to "Ride history",
        "scheduled_rides" to "My next rides", "billing" to "Billing", "promo_codes" to "Promo codes", "ride_credit" to "Ride credit",
        "viapass" to "Passes", "free_rides" to "Free rides", "share" to "Share", "tickets" to "Tickets", "web_rider_tickets" to "My tickets",
        "web_purchase_tickets" to "Buy tickets", "scan_ticket" to "Scan a ticket", "add_ticket" to "Add a ticket", "concessions" to "Concessions",
        "help_center" to "Help", "contact_us" to "Contact us", "feedback" to "Send feedback", "external_app_link" to "Partner app", "url" to "Service website",
    ).map { (type, label) -> mapOf("type" to type, "label" to label, "action_data" to mapOf("url" to "https://example.com/service").takeIf { type == "url" }) })

    private const val PROVIDER = "Adyen"
    /** The card encryption key of the stand-in's payment account: the public half of its own RSA key, X.509 in Base64. */
    private val clientEncryptionKey: String by lazy {
        java.util.Base64.getEncoder().encodeToString(java.security.KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public.encoded)
    }
    private const val CREDIT_CARD = 0

    /** A setting of the stand-in's city (-Dbackend.NAME=value), as a real service sends a city that uses the feature; none by default. */
    private fun setting(name: String): String? = System.getProperty("backend.$name")?.takeIf { it.isNotBlank() }

    /** The travel reasons of a city that asks riders theirs (-Dbackend.travel_reasons=Work,Medical appointment): the text and its type. */
    private fun travelReasons() = setting("travel_reasons")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        .map { mapOf("travel_reason_text" to it, "travel_reason_type" to it.uppercase().replace(' ', '_')) }

    /** The city's sign-up: its SSO web integration (sso=on, OIDC; sso=saml, SAML, whose login page the app opens in its own web view), its type (sign_up_type, e.g. otp for phone login) and whether riders are asked for consents (consent=on). */
    private fun authConfiguration(): Map<String, Any?> = mapOf(
        "integrations" to if (setting("sso") != "on" && setting("sso") != "saml") emptyMap() else mapOf("SSO_WEB" to mapOf(
            "login_url" to server?.url("/sso/login").toString(), "proxy_web_url_redirect" to server?.url("/sso/redirect").toString(),
            "web_integration_type" to if (setting("sso") == "saml") "SAML" else "OIDC", "redirect_url" to server?.url("/sso/saml")?.toString()?.takeIf { setting("sso") == "saml" })),
        "sign_up_configurations" to mapOf("sign_up_type" to setting("sign_up_type"), "enable_login_by_username" to true),
        "consent_types" to if (setting("consent") != "on") null else listOf("essential_tracking", "analytics_tracking", "marketing_tracking").map {
            mapOf("key" to it, "name" to it.replace('_', ' ').replaceFirstChar(Char::uppercase), "description" to "We use your data for ${it.substringBefore('_')} purposes.", "editable" to (it != "essential_tracking"))
        },
    )

    /**
     * A new account needs an email nobody has; the city's billing_type (default NONE) says whether sign-up asks for a payment method,
     * and web_verification=on that the rider verifies on the city's web page (stage sign_up) first.
     */
    private fun newAccountCheck(body: JsonNode): Map<String, Any?> {
        val email = body.path("contact_details").path("email").textValue()
        if (email != null && riders.containsKey(email)) throw Invalid("An account with $email exists already")
        return mapOf("should_verify_phone" to false, "billing_type" to (setting("billing_type") ?: "NONE"),
            "web_view_state" to mapOf("env" to "rider", "stage" to "sign_up").takeIf { setting("web_verification") == "on" })
    }

    /** With the city's reCAPTCHA on (recaptcha=on), login and sign-up need a token that the reCAPTCHA stand-in issued for that action. */
    private fun recaptchaChecked(path: String, body: JsonNode): Map<String, Any?> {
        val action = if (path.endsWith("/login")) "login" else "sign_up"
        if (setting("recaptcha") == "on" && body.path("recaptcha_response").asText().split(':').getOrNull(2) != action) throw Invalid("A reCAPTCHA token for $action is required")
        // A sign-up sends the rider's name and contact in rider_info.
        val info = body.path("rider_info").takeIf { it.isObject }?.deepCopy<ObjectNode>()?.apply { set<JsonNode>("contact_details", path("contact")) }
        val created = login(path, info ?: body)
        // The card given at sign-up (rider_info.payment_method) is added as the new rider's first, default method, as method/init adds one.
        val card = info?.path("payment_method")?.takeIf { it.isObject } ?: return created
        val id = (created["my_identity"] as Map<*, *>)["id"] as Long
        payment("method/init", mapper.createObjectNode().apply { putObject("whos_asking").put("id", id); set<JsonNode>("payment_method", card) })
        return created + account(id)
    }

    /**
     * The city's identity provider (sso=on): its login page asks for the rider's email, and its redirect (?code=<email>) carries the
     * rider in the X-rider-account-data header: a known rider's identity and tokens, else a new rider to sign up; no code, no header.
     * A SAML city's login page (sso=saml) goes on to /sso/saml, a page that shows the same data as JSON in a <pre> (no code: none).
     */
    private fun sso(path: String, body: JsonNode): MockResponse {
        if (path == "/sso/login") return MockResponse().setHeader("Content-Type", "text/html")
            .setBody("<html><body><form action=\"/sso/${if (setting("sso") == "saml") "saml" else "redirect"}\">Email <input name=\"code\"><button>Sign in</button></form></body></html>")
        val saml = path == "/sso/saml"
        val email = body.path("code").asText().takeIf { '@' in it }
            ?: return if (saml) samlPage(emptyMap<String, Any>()) else MockResponse().setBody("Sign-in failed")
        val data = riders[email]?.let { id -> mapOf("existing_rider_account" to mapOf(
            "whos_asking" to mapOf("id" to id, "auth_token" to "token-$id", "account_type" to 0), "rider_tokens" to mapOf("id_token" to "token-$id", "refresh_token" to "refresh-$id")))
        } ?: mapOf("new_rider_account" to mapOf("external_login_details" to mapOf("provider" to "SSO_WEB", "id_token" to "sso-$email"), "email" to email, "first_name" to email.substringBefore('@').replaceFirstChar(Char::uppercase), "last_name" to "Rider", "country_code" to "US"))
        return if (saml) samlPage(data) else MockResponse().setHeader("X-rider-account-data", mapper.writeValueAsString(data)).setBody("Signed in")
    }

    private fun samlPage(data: Map<String, Any?>) = MockResponse().setHeader("Content-Type", "text/html")
        .setBody("<html><body><pre>" + mapper.writeValueAsString(mapOf("X-rider-account-data" to data)) + "</pre></body></html>")

    /** SMS codes sent, by phone. The stand-in's SMS gateway sends the code of the setting sms_code (default 123456). */
    private val smsCodes = ConcurrentHashMap<String, String>()

    /** start sends a code to the phone; check takes it back: a known phone's rider gets identity and tokens, a new phone none (it signs up). */
    private fun phoneVerification(action: String, body: JsonNode): Map<String, Any?> {
        val phone = body.path("phone").textValue()?.takeIf { it.isNotBlank() } ?: throw Invalid("A phone number is required")
        if (action == "start") smsCodes[phone] = setting("sms_code") ?: "123456"
        if (action == "start") return emptyMap()
        if (action != "check" || smsCodes[phone] != body.path("verification_code").asText()) throw Invalid("The code is not the one sent to $phone")
        smsCodes.remove(phone)
        val id = riders[phone] ?: profiles.entries.firstOrNull { p -> ((p.value["contact"] as? Map<*, *>)?.get("phone") as? String)
            ?.filter(Char::isDigit)?.takeIf { it.isNotEmpty() }?.let { phone.filter(Char::isDigit).endsWith(it) } == true }?.key ?: return emptyMap()
        return mapOf("my_identity" to mapOf("id" to id, "auth_token" to "token-$id", "account_type" to 0), "rider_tokens" to mapOf("id_token" to "token-$id", "refresh_token" to "refresh-$id"))
    }
}
