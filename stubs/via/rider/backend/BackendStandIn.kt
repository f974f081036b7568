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
    private val proposals = ConcurrentHashMap<Long, Map<String, Any?>>()
    private val rides = CopyOnWriteArrayList<Map<String, Any?>>()
    /** Places found by a search, by place id, and the centre of the city the rider was last in. */
    private val places = ConcurrentHashMap<String, Map<String, Double>>()
    @Volatile private var cityCenter: Map<String, Double>? = null
    /** Each rider's payment methods by method id, in the order added. */
    private val paymentMethods = ConcurrentHashMap<Long, MutableMap<Long, Map<String, Any?>>>()
    private var server: MockWebServer? = null
    private const val CITY_ID = 1L

    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(port: Int = 8080): MockWebServer = server ?: MockWebServer().also {
        it.dispatcher = this
        it.start(InetAddress.getByName("127.0.0.1"), port)
        server = it
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.shutdown()
        server = null
    }

    class Invalid(message: String) : Exception(message)

    override fun dispatch(request: RecordedRequest): MockResponse = try {
        val body = request.body.readUtf8().let { if (it.isBlank()) mapper.createObjectNode() else mapper.readTree(it) }
        if (body !is ObjectNode) throw Invalid("The request body is not a JSON object")
        // A GET carries its parameters in the query and the rider in the x-via-rider-id header; the handlers read both from the body.
        if (request.method == "GET") request.requestUrl?.let { url ->
            url.queryParameterNames.forEach { body.put(it, url.queryParameterValues(it).joinToString(",")) }
            request.getHeader("x-via-rider-id")?.toLongOrNull()?.let { body.putObject("whos_asking").put("id", it) }
        }
        val path = request.requestUrl?.encodedPath ?: "/"
        json(200, answer(path, body) + ("uuid" to UUID.randomUUID().toString()))
    } catch (e: Invalid) {
        json(400, mapOf("error" to "TException", "message" to e.message, "uuid" to UUID.randomUUID().toString()))
    } catch (e: com.fasterxml.jackson.core.JsonProcessingException) {
        json(400, mapOf("error" to "TException", "message" to "Malformed JSON", "uuid" to UUID.randomUUID().toString()))
    }

    private fun json(code: Int, value: Any) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(mapper.writeValueAsString(value))

    private fun answer(path: String, body: JsonNode): Map<String, Any?> = when {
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
        path.endsWith("/rider/trip/plusonetypes/get") -> mapOf("plus_one_type_passengers" to emptyList<Any>(), "plus_one_type_items" to emptyList<Any>())
        path.endsWith("/rider/trip/timeslots_methods") -> mapOf("booking_types" to listOf("IMMEDIATE", "SCHEDULED"), "supported_timeslots_methods" to emptyList<String>())
        path.endsWith("/proposal/cancel") -> {
            proposals.remove(body.path("proposal_id").asLong()) ?: throw Invalid("No such proposal")
            emptyMap()
        }
        path.endsWith("/ride/cancel/fee") -> {
            if (rides.none { it["ride_id"] == body.path("ride_id").asLong() && it["rider_id"] == riderId(body) }) throw Invalid("No such ride")
            mapOf("cancellation_fee" to "0.00")
        }
        path.endsWith("/account/rider/configuration") -> mapOf("integrations" to emptyMap<String, Any>(), "menu_metadata" to menuMetadata())
        path.endsWith("/check_new_account_valid") -> mapOf("should_verify_phone" to false)
        path.endsWith("/city/get") -> mapOf("city_info" to city(body.path("location")))
        path.endsWith("/city/polygon/get") -> serviceArea()
        // Map searches go through the backend's geocoding proxy (the app reads google_proxy_enabled), not to Google directly.
        path.endsWith("/feature_toggles/get") -> mapOf("feature_toggles" to emptyMap<String, Boolean>(), "google_proxy_enabled" to true, "show_additional_support_options" to true, "show_poi_overlay" to true)
        path.endsWith("/proposal/get") -> proposal(body)
        path.endsWith("/ride/book") || path.endsWith("/proposal/accept") -> book(body)
        path.endsWith("/proposal/prescheduled/recurring/validate") -> prescheduledProposals(body)
        path.endsWith("/proposal/prescheduled/recurring/book") -> bookPrescheduled(body)
        path.startsWith("/ops/rider/payment/method/") || path.startsWith("/ops/rider/payment/session/") ||
            path.startsWith("/ops/rider/payment/provider/") || path.endsWith("/payment/commuter_benefits/get") -> payment(path.substringAfter("/ops/rider/payment/"), body)
        path.endsWith("/payment/history") -> paymentHistory(body)
        path.endsWith("/ride/history/details") -> mapOf("ride_details" to historyDetails(ownRide(body)))
        path.endsWith("/ride/history") -> mapOf("rides" to rides.filter { it["rider_id"] == riderIdOrNull(body) })
        path == "/ops/rider/rides" -> upcomingRides(body)
        // The rider's pre-scheduled and recurring rides: the stand-in books rides now only, so it holds none of either.
        path.endsWith("/proposal/prescheduled/recurring/get") -> riderId(body).let {
            mapOf("prescheduled_recurring_series_rides" to emptyList<Any>(), "prescheduled_recurring_series" to emptyList<Any>(), "display_status_info_list" to emptyList<Any>())
        }
        path.endsWith("/heartbeat") -> mapOf("current_ride_details" to rides.lastOrNull { it["rider_id"] == riderIdOrNull(body) }?.let { mapOf("ride_id" to it["ride_id"], "ride_status" to "ACCEPTED") })
        path.endsWith("/ride/cancel") -> mapOf("cancelled" to rides.removeIf { it["ride_id"] == body.path("ride_id").asLong() })
        path.startsWith("/geocoding-service/") -> geocode(path.substringAfterLast('/'), body)
        path.startsWith("/layers/") -> layers(path.substringAfter("/layers/"), body)
        path.startsWith("/ops/rider/tickets/") -> tickets(path.substringAfter("/ops/rider/tickets/"), body)
        // A booked ride of the asking rider and its one booking (keyed by the ride id as a string), which an I'm-late rebook copies.
        path.endsWith("/ride/details/get") -> ownRide(body).let { ride ->
            mapOf(
                "ride_details" to mapOf("ride_id" to ride["ride_id"], "ride_status" to "ACCEPTED"),
                "bookings" to mapOf(ride["ride_id"].toString() to mapOf(
                    "booking_id" to ride["ride_id"].toString(), "total_passengers_count" to (ride["passengers_count"] ?: 1),
                    "ride_notes" to emptyList<Any>(), "travel_reasons" to emptyList<Any>(), "plus_one_types" to emptyList<Any>(),
                )),
            )
        }
        // The legs of a booked journey (journey_id: the proposal it was booked from): one Via leg from its origin to its destination.
        path.endsWith("/trip/legs_details") -> legsDetails(body)
        // Cancels one ride of the asking rider (the stand-in holds no series, so cancel_series changes nothing).
        path.endsWith("/proposal/prescheduled/recurring/cancel") -> ownRide(body).let { ride ->
            rides.remove(ride)
            emptyMap()
        }
        path.endsWith("/support/actions/get") -> mapOf("actions" to supportActions())
        path.endsWith("/support/action/details/get") -> supportActionDetails(body)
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
        profiles.putIfAbsent(id, mapOf(
            "name" to (body.path("name").takeUnless { it.isMissingNode } ?: mapOf("first_name" to "Rider", "last_name" to "$id")),
            "contact" to mapOf("email" to email, "phone" to phone, "phone_details" to mapOf("e164_format" to phone)),
        ))
        personas.computeIfAbsent(id) { ConcurrentHashMap(mapOf(id to mapOf("persona_id" to id, "email" to email, "persona_type" to "PERSONAL"))) }
        activePersona.putIfAbsent(id, id)
        val identity = mapOf("id" to id, "auth_token" to "token-$id", "account_type" to 0)
        return mapOf("my_identity" to identity, "existing_rider_account" to mapOf("whos_asking" to identity)) + account(id)
    }

    private fun account(id: Long): Map<String, Any?> {
        val profile = profiles[id] ?: throw Invalid("No account for rider $id")
        return mapOf(
            "rider_account" to mapOf(
                "activated" to true,
                "rider_profile" to profile,
                "account_balance" to mapOf("balance_as_string" to "0.00", "balance_ride_credit" to 0),
                "payment_method_details" to paymentMethods[id].orEmpty().values.toList(),
            ),
            "personas" to personasOf(id),
        )
    }

    private fun personasOf(id: Long) =
        mapOf("personas" to personas[id].orEmpty().values.toList(), "active_persona_id" to activePersona[id], "can_add_new_persona" to true)

    /** The profile sent replaces the stored one field by field. */
    private fun updateProfile(id: Long, sent: JsonNode): Map<String, Any?> {
        val profile = profiles[id] ?: throw Invalid("No account for rider $id")
        if (!sent.isObject) throw Invalid("rider_profile is required")
        @Suppress("UNCHECKED_CAST") val changes = mapper.convertValue(sent, Map::class.java) as Map<String, Any?>
        val updated = profile + changes.filterValues { it != null }
        profiles[id] = updated
        return mapOf("rider_profile" to updated)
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
                own[personaId] = own.getValue(personaId) + sent.filterValues { it != null }
                mapOf("personas" to personasOf(id))
            }
            "validate_email" -> {
                if (body.path("email").asText().isBlank() && body.path("persona_info").path("email").asText().isBlank()) throw Invalid("An email is required")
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
        val square = listOf(-80.0 to -170.0, -80.0 to 170.0, 80.0 to 170.0, 80.0 to -170.0).map { mapOf("lat" to it.first, "lng" to it.second) }
        val polygon = mapOf("id" to 1, "city_id" to CITY_ID, "label" to "Service area", "polygon" to square)
        return mapOf("polygon_list" to listOf(polygon), "merged_polygons" to listOf(polygon))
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
     * The map's layer of places: one place type, public-transport stops, and for a map area one stop of the first type asked
     * about at the area's centre (on a 0.001 degree grid), named by its position; other searches find none.
     */
    private fun layers(path: String, body: JsonNode): Map<String, Any?> = when (path) {
        "v2/place-types" -> mapOf("poi_types" to listOf(mapOf("uuid" to "public_transport_stop", "name" to "public_transport_stop",
            "display_name" to mapOf("en_US" to "Public transport stop"), "extra_data" to null)))
        "non-snappable-geo-objects/by-geo" -> {
            val box = body.path("bounding_box").textValue()?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 4 }
            val type = body.path("object_type_names").textValue()?.split(',')?.firstOrNull { it.isNotBlank() }
            if (box == null || type == null) mapOf("poi_objects" to emptyList<Any>()) else {
                val (lat, lng) = listOf((box[0] + box[2]) / 2, (box[1] + box[3]) / 2).map { Math.round(it * 1000) / 1000.0 }
                val id = "stop_${lat}_$lng"
                mapOf("poi_objects" to listOf(mapOf("object_type" to mapOf("name" to type), "object_data" to mapOf(
                    "uuid" to id, "external_id" to id, "object_type_name" to type, "geo_position" to mapOf("lat" to lat, "lon" to lng),
                    "name" to mapOf("en_US" to "Stop $lat, $lng"), "description" to mapOf("en_US" to "Public transport stop at $lat, $lng"),
                    "display_on_map" to body.path("display_on_map_multi").textValue()?.substringBefore(','),
                ))), "page_number" to 0, "total_pages" to 1)
            }
        }
        else -> mapOf("poi_objects" to emptyList<Any>())
    }

    /** One shared ride from the origin to the destination, priced by its straight-line length. */
    private fun proposal(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        val origin = latLng(body.path("origin").path("latlng").takeUnless { it.isMissingNode } ?: body.path("origin"), "origin")
        val destination = latLng(body.path("destination").path("latlng").takeUnless { it.isMissingNode } ?: body.path("destination"), "destination")
        val km = Math.hypot(origin.getValue("lat") - destination.getValue("lat"), origin.getValue("lng") - destination.getValue("lng")) * 111
        val id = ids.incrementAndGet()
        val now = System.currentTimeMillis() / 1000
        val proposal = mapOf(
            "proposal_id" to id, "proposal_uuid" to UUID.randomUUID().toString(), "currency" to "USD", "issue_time" to now, "expiry_time" to now + 300,
            "ride_info" to mapOf(
                "rider_id" to rider, "passengers" to body.path("passenger_count").asInt(1),
                "origin" to mapOf("latlng" to origin), "destination" to mapOf("latlng" to destination),
                "pickup_start_ts" to now + 300, "pickup_end_ts" to now + 600, "dropoff_end_ts" to now + 600 + (km * 120).toLong(),
                "duration_sec" to (km * 120).toLong(), "ride_cost" to 2.0 + km, "ride_cost_as_string" to "$%.2f".format(2.0 + km),
            ),
        )
        proposals[id] = proposal
        return mapOf("proposal" to proposal, "proposals" to listOf(proposal), "currency_code" to "USD")
    }

    /** The booked proposal becomes a ride of its rider, kept for the heartbeat and the history. */
    private fun book(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        val proposal = proposals.remove(body.path("proposal_id").asLong()) ?: throw Invalid("No such proposal")
        @Suppress("UNCHECKED_CAST") val info = proposal["ride_info"] as Map<String, Any?>
        if (info["rider_id"] != rider) throw Invalid("The proposal belongs to another rider")
        val ride = mapOf(
            "ride_id" to ids.incrementAndGet(), "rider_id" to rider, "pickup_ts" to info["pickup_start_ts"],
            "origin_address" to info["origin"], "destination_address" to info["destination"],
            "passengers_count" to info["passengers"], "ride_cost_str" to info["ride_cost_as_string"], "ride_info" to info,
            "proposal_id" to proposal["proposal_id"], "proposal_uuid" to proposal["proposal_uuid"],
        )
        rides.add(ride)
        return mapOf("ride_id" to ride["ride_id"], "ride_status" to "ACCEPTED", "ride_info" to info)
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
            (map["address"] ?: map["description"] ?: map["name"])?.let { return listOf(it.toString()) }
            val at = map["latlng"] as? Map<*, *> ?: map
            val lat = at["lat"] as? Number ?: return emptyList()
            val lng = at["lng"] as? Number ?: return emptyList()
            return listOf("%.5f, %.5f".format(java.util.Locale.US, lat.toDouble(), lng.toDouble()))
        }
        return mapOf(
            "ride_id" to ride["ride_id"], "pickup_ts" to (ride["pickup_ts"] ?: info["pickup_start_ts"]),
            "origin_address" to lines(info["origin"] ?: ride["origin_address"]), "destination_address" to lines(info["destination"] ?: ride["destination_address"]),
            "passengers_count" to (ride["passengers_count"] ?: info["passengers"] ?: 1), "ride_cost_str" to (ride["ride_cost_str"] ?: info["ride_cost_as_string"]),
        )
    }

    /** A booked ride's journey (by its proposal's uuid or id) as the trip details show it: its one Via leg with pickup and drop-off titles, times (seconds) and places. */
    private fun legsDetails(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        val journey = body.path("journey_id").asText()
        val ride = rides.firstOrNull { r -> r["rider_id"] == rider && (r["proposal_uuid"] == journey || r["proposal_id"]?.toString() == journey) }
            ?: throw Invalid("No such journey")
        @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as? Map<String, Any?> ?: emptyMap()
        val details = historyDetails(ride)
        fun latLng(place: Any?) = (place as? Map<*, *>)?.get("latlng")
        fun time(at: Any?) = (at as? Number)?.let { mapOf("timestamp" to it.toLong()) }
        return mapOf(
            "ride_id" to ride["ride_id"], "can_show_route" to true,
            "legs" to listOf(mapOf(
                "ride_id" to ride["ride_id"], "ride_status" to "ACCEPTED", "type" to "via",
                "pickup_title" to (details["origin_address"] as List<*>).firstOrNull(), "pickup_time" to time(info["pickup_start_ts"] ?: ride["pickup_ts"]),
                "dropoff_title" to (details["destination_address"] as List<*>).firstOrNull(), "dropoff_time" to time(info["dropoff_end_ts"]),
                "price_str" to details["ride_cost_str"], "pickup_latlng" to latLng(info["origin"]), "dropoff_latlng" to latLng(info["destination"]),
                "stops" to emptyList<Any>(), "alternative_legs" to emptyList<Any>(), "polyline" to emptyList<Any>(), "vehicle_live_data" to emptyList<Any>(),
            )),
        )
    }

    /** The rider's rides with a pickup between from and to (ISO-8601), each a journey of one Via leg, soonest first. */
    private fun upcomingRides(body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        fun seconds(name: String) = body.path(name).textValue()?.let { runCatching { java.time.Instant.parse(it).epochSecond }.getOrNull() }
        val window = (seconds("from") ?: Long.MIN_VALUE)..(seconds("to") ?: Long.MAX_VALUE)
        val journeys = rides.filter { it["rider_id"] == rider && ((it["pickup_ts"] as? Number)?.toLong() ?: 0L) in window }
            .sortedBy { (it["pickup_ts"] as Number).toLong() }.map { ride ->
                @Suppress("UNCHECKED_CAST") val info = ride["ride_info"] as? Map<String, Any?> ?: emptyMap()
                val details = historyDetails(ride)
                fun stop(place: Any?, lines: Any?, at: Any?) = mapOf(
                    "requested_location" to mapOf("address" to (lines as List<*>).firstOrNull(), "lat_lng" to ((place as? Map<*, *>)?.get("latlng"))),
                    "planned_time" to (at as? Number)?.toLong()?.times(1000),
                )
                val pickup = stop(info["origin"], details["origin_address"], info["pickup_start_ts"] ?: ride["pickup_ts"])
                val dropoff = stop(info["destination"], details["destination_address"], info["dropoff_end_ts"])
                val proposalId = ride["proposal_uuid"]?.toString()
                mapOf(
                    "proposal_id" to proposalId, "is_intermodal" to false,
                    "journey_legs" to listOf(mapOf(
                        "ride_id" to ride["ride_id"].toString(), "type" to "via", "duration" to info["duration_sec"],
                        "pickup_time" to pickup["planned_time"], "dropoff_time" to dropoff["planned_time"],
                        "ride" to mapOf(
                            "ride_status" to "ACCEPTED", "can_cancel" to true, "n_passengers" to details["passengers_count"],
                            "pickup" to pickup, "dropoff" to dropoff, "duration" to info["duration_sec"], "proposal_id" to proposalId, "is_intermodal" to false,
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
        val request = mapper.createObjectNode()
        request.set<JsonNode>("whos_asking", body.path("whos_asking"))
        request.set<JsonNode>("origin", details.path("origin"))
        request.set<JsonNode>("destination", details.path("destination"))
        request.put("passenger_count", details.path("passengers").asInt(1))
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
        val booked = book(request)
        @Suppress("UNCHECKED_CAST") val info = booked["ride_info"] as Map<String, Any?>
        return booked + mapOf(
            "pickup_start_timestamp" to info["pickup_start_ts"], "pickup_end_timestamp" to info["pickup_end_ts"],
            "dropoff_end_timestamp" to info["dropoff_end_ts"], "pending_for_assignment" to false,
        )
    }

    /**
     * The rider's payment methods. Cards are offered from one provider (Adyen), whose cards the app encrypts on the device
     * with the client encryption key (the public half of the stand-in's own RSA key) that each payment session carries;
     * the stand-in issues no provider client token. A method is added from what the app sends: a provider token (nonce),
     * encrypted card fields or a voucher, with the card's viewable details; nothing is charged.
     */
    private fun payment(action: String, body: JsonNode): Map<String, Any?> {
        val rider = riderId(body)
        val own = paymentMethods.computeIfAbsent(rider) { java.util.Collections.synchronizedMap(LinkedHashMap()) }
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
                mapOf("payment_client_data_result" to mapOf("amount" to "0.00", "currency_name" to "USD", "payment_session" to UUID.randomUUID().toString(),
                    "client_encryption_key" to clientEncryptionKey))
            }
            "provider/init" -> throw Invalid("The stand-in holds no account with payment provider ${body.path("payment_provider").asText()} and issues no client token")
            "method/init" -> {
                val sent = body.path("payment_method").takeIf { it.isObject } ?: throw Invalid("payment_method is required")
                val card = sent.path("credit_card_details")
                val token = sent.path("nonce").textValue() ?: sent.path("encrypted_card_details").textValue()
                    ?: card.path("encrypted_card_details").takeIf { it.isObject }?.toString() ?: sent.path("voucher_code").textValue()
                if (token.isNullOrBlank()) throw Invalid("A payment method token, encrypted card or voucher is required")
                val methodId = ids.incrementAndGet()
                val viewable = card.path("viewable_card_details").takeIf { it.isObject }
                    ?.let { @Suppress("UNCHECKED_CAST") (mapper.convertValue(it, Map::class.java) as Map<String, Any?>) + ("id" to methodId) }
                val method = mapOf(
                    "id" to methodId, "name" to (viewable?.get("cc_name") ?: "Payment method"),
                    "payment_method_type" to sent.path("payment_method_type").asInt(CREDIT_CARD), "payment_provider" to sent.path("payment_provider").textValue(),
                    "viewable_card_details" to viewable, "is_default" to own.isEmpty(), "can_remove" to true, "config_id" to sent.path("config_id").textValue(),
                )
                own[methodId] = method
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
     * comes with the texts the tickets screen shows around it. No ticket is sold here (a purchase needs a payment).
     */
    private fun tickets(action: String, body: JsonNode): Map<String, Any?> {
        val own = tickets.computeIfAbsent(riderId(body)) { CopyOnWriteArrayList() }
        return when (action) {
            "get" -> mapOf(
                "ticket_data_list" to own, "title" to "Your tickets", "sub_title" to "Show your ticket when you board",
                "no_ticket_message" to "You have no tickets yet", "load_ticket_failed_message" to "The ticket could not be shown",
            )
            "add_existing" -> {
                val code = body.path("tickets_details").map { it.path("value").asText() }.firstOrNull { it.isNotBlank() }
                    ?: throw Invalid("A ticket code is required")
                val id = ids.incrementAndGet().toString()
                own += mapOf("id" to id, "url" to "http://127.0.0.1:8080/tickets/$id.png", "title" to code)
                mapOf("validation_status" to "validated", "ticket_details" to mapOf("id" to id, "title" to code, "activated" to false))
            }
            else -> throw Invalid("Unknown tickets action $action")
        }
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
}
