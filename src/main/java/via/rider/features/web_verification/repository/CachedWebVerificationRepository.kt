/*
 * Caches web verification responses for one day as a single JSON map in the persistent repository.
 * Saving parses the stored map, puts a timestamped Snapshot under a key built from stage, locale,
 * client type and city, and writes the whole map back. Reading parses the same string and returns
 * a copy of a fresh entry with the proposal id put into its URL. Parse and write errors are logged
 * and treated as an empty cache.
 */
package via.rider.features.web_verification.repository

import android.net.Uri
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.Serializable
import java.util.LinkedHashMap
import org.joda.time.Duration
import org.joda.time.Instant
import via.rider.activities.tickets.RemoteTicketsStage
import via.rider.frontend.entity.clientinfo.ClientDetails
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.logging.ViaLogger

class CachedWebVerificationRepository(private val persistentWebVerificationRepository: PersistentWebVerificationRepository) {
    fun getCachedVerification(
        stage: RemoteTicketsStage,
        locale: String,
        proposalUUID: String?,
        clientDetails: ClientDetails,
        cityId: Long
    ): WebVerificationResponse? {
        // With nothing stored this returns null; a string that fails to parse becomes an empty
        // map, so it also ends in null.
        val responseFromCache = persistentWebVerificationRepository.getResponse() ?: return null

        val cache =
            parseCache(responseFromCache)

        // The key holds no proposal id, so one entry serves every proposal for the same stage,
        // locale, client type and city; the id is added to the URL on read.
        val cacheKey =
            buildCacheKey(stage, locale, clientDetails, cityId)
        val snapshot = cache[cacheKey]
        if (snapshot != null) {
            // Entries older than a day, or with a null or empty URL, count as misses and are not
            // removed here.
            if (!isExpired(snapshot) &&
                snapshot.response.url != null &&
                snapshot.response.url.isNotEmpty()
            ) {
                return WebVerificationResponse(
                    snapshot.response.uuid,
                    appendProposalId(snapshot.response.url, proposalUUID),
                    snapshot.response.successRedirectUrl,
                    snapshot.response.title,
                    snapshot.response.javaScriptAllowedDomains,
                    snapshot.response.webViewType
                )
            }
        }

        return null
    }

    fun cacheVerification(
        stage: RemoteTicketsStage,
        locale: String,
        clientDetails: ClientDetails,
        cityId: Long,
        response: WebVerificationResponse
    ) {
        val responseFromCache: String? = persistentWebVerificationRepository.getResponse()
        val cache: MutableMap<String, Snapshot> =
            if ((responseFromCache == null)) LinkedHashMap<String, Snapshot>()
            else parseCache(
                responseFromCache
            )

        collectExpired(cache)

        val snapshot = Snapshot(Instant.now().getMillis(), response)
        // put replaces any earlier snapshot under the same key, which restarts its one-day age.
        cache.put(
            buildCacheKey(stage, locale, clientDetails, cityId),
            snapshot
        )

        persistentWebVerificationRepository.setResponse(
            serializeCache(
                cache
            )
        )
    }

    /**
     * Rebuilds the query without any existing proposal_id, then appends the given one. For
     * example, "a?x=1&proposal_id=old" with "p" becomes "a?x=1&proposal_id=p". A null id leaves
     * the URL as it is. getQueryParameter returns only the first value of a key.
     */
    private fun appendProposalId(url: String, proposalUUID: String?): String {
        if (proposalUUID == null) {
            return url
        }

        val uri = Uri.parse(url)
        val builder = uri.buildUpon()

        builder.clearQuery()
        for (parameterKey in uri.queryParameterNames) {
            if (parameterKey != "proposal_id") {
                builder.appendQueryParameter(parameterKey, uri.getQueryParameter(parameterKey))
            }
        }

        builder.appendQueryParameter("proposal_id", proposalUUID)

        return builder.build().toString()
    }

    // The collected entries are not used; expired snapshots stay in the cache.
    private fun collectExpired(snapshots: Map<String, Snapshot>) {
        val expired: MutableMap<String, Snapshot> = LinkedHashMap<String, Snapshot>()
        for (snapshot in snapshots.entries) {
            if (isExpired(snapshot.value)) {
                expired.put(snapshot.key, snapshot.value)
            }
        }
    }

    private fun buildCacheKey(
        stage: RemoteTicketsStage,
        locale: String,
        clientDetails: ClientDetails,
        cityId: Long
    ): String {
        // The parts are joined with no separator between them.
        return "${stage.stage}$locale${clientDetails.clientSpec.clientType}$cityId"
    }

    private fun isExpired(snapshot: Snapshot): Boolean {
        // One day is 86,400,000 ms; a snapshot is expired only when its timestamp is strictly
        // before now minus that, so one saved exactly 24 hours ago still counts.
        val relevantScopeMillis = Duration.standardDays(1L).getMillis()
        val tooOldTimeInMillis = Instant.now().getMillis() - relevantScopeMillis
        return snapshot.timestamp < tooOldTimeInMillis
    }

    private fun parseCache(jsonString: String): MutableMap<String, Snapshot> {
        val cache: MutableMap<String, Snapshot>
        try {
            // Jackson builds each Snapshot through its @JsonCreator constructor. Any
            // JsonProcessingException gives an empty map, so a corrupt store acts as no cache and
            // is overwritten on the next save.
            cache = ObjectMapper()
                .readValue<MutableMap<String, Snapshot>>(
                    jsonString,
                    object : TypeReference<MutableMap<String, Snapshot>>() {}
                )
            return cache
        } catch (e: JsonProcessingException) {
            logger.warning("error when mapping from json", e)
            return LinkedHashMap<String, Snapshot>()
        }
    }

    private fun serializeCache(cache: Map<String, Snapshot>): String {
        try {
            return ObjectMapper().writeValueAsString(cache)
        } catch (e: JsonProcessingException) {
            logger.warning("error when mapping to json", e)
            // On failure "{}" is stored, which parses back to an empty cache.
            return "{}"
        }
    }

    companion object {
        private val logger: ViaLogger =
            ViaLogger.getLogger(CachedWebVerificationRepository::class.java)

        /**
         * Pairs the save time in epoch milliseconds with the response; stored data parses only
         * while the JSON names "timestamp" and "response" stay the same.
         */
        private class Snapshot @JsonCreator constructor(
            @JsonProperty("timestamp") val timestamp: Long,
            @JsonProperty("response") val response: WebVerificationResponse
        ) :
            Serializable
    }
}
