/*
 * Keeps a rider's favorites as one JSON list in a preferences file named per user id, reading and
 * rewriting the whole list on each change. Home and work favorites are found by type and custom
 * ones filtered; add and edit reject entries that clash with another favorite's type slot or name.
 * Instances are cached per user id and share one Jackson mapper.
 */
package via.rider.repository

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import via.rider.ViaRiderApplication
import via.rider.features.authentication.domain.GetUserIdUseCase
import via.rider.infra.repository.BaseRepository
import via.rider.model.SerializableFavorite

/**
 * The rider's saved places (home, work and custom favorites), kept per rider. Adding or editing returns the number
 * of stored rows it changed (0 or less for a duplicate); a registered listener hears of every added favorite.
 */
class FavoritesAddressRepository private constructor(context: Context, userId: String?) :
    BaseRepository(context, PREFS_PREFIX + (userId ?: "anonymous")) {

    /**
     * Called after each successful add; set and cleared by the two listener methods below, so it
     * holds one listener at a time.
     */
    private var onFavoriteAdded: (() -> Unit)? = null

    fun getFavoritesList(): List<SerializableFavorite> {
        val json = getString(KEY_FAVORITES, null) ?: return emptyList()
        return try {
            mapper.readValue(json, object : TypeReference<List<SerializableFavorite>>() {})
        } catch (e: IOException) {
            emptyList()
        }
    }

    private fun save(favorites: List<SerializableFavorite>) = setString(KEY_FAVORITES, mapper.writeValueAsString(favorites))

    fun getHomeFavorite(): SerializableFavorite = findByType(TYPE_HOME)

    fun getHomeFavorite(label: String?): SerializableFavorite = withLabel(getHomeFavorite(), label)

    fun getWorkFavorite(): SerializableFavorite = findByType(TYPE_WORK)

    fun getWorkFavorite(label: String?): SerializableFavorite = withLabel(getWorkFavorite(), label)

    fun getCustomFavorites(ordered: Boolean): List<SerializableFavorite> {
        val custom = getFavoritesList().filter { it.type == TYPE_CUSTOM }
        // Names are lowercased so the order ignores case; null names sort first.
        return if (ordered) custom.sortedBy { it.name?.lowercase() } else custom
    }

    fun getCustomFavoritesOrdered(): List<SerializableFavorite> = getCustomFavorites(true)

    /** Stores [favorite] with a new id; returns that id, or -1 when its name or its home/work slot is taken. */
    fun add(favorite: SerializableFavorite): Long {
        val favorites = getFavoritesList()
        if (favorites.any { isSameSlot(it, favorite) }) return -1L
        // Ids run one above the largest stored id, starting at 1 for an empty list; e.g. stored
        // ids 3 and 7 give 8.
        val id = (favorites.mapNotNull { it.id }.maxOrNull() ?: 0L) + 1
        save(favorites + favorite.copy(id = id))
        onFavoriteAdded?.invoke()
        return id
    }

    /** Replaces [original] by [updated]; returns 1, or 0 when [original] is gone or [updated] would duplicate another. */
    fun edit(original: SerializableFavorite, updated: SerializableFavorite): Long {
        val favorites = getFavoritesList()
        // The original is matched by both id and name, so a copy whose name no longer matches the
        // stored row finds nothing and edit returns 0.
        val index = favorites.indexOfFirst { it.id == original.id && it.name == original.name }
        // The edited row itself is skipped in the clash check, so keeping its own name or
        // home/work type is allowed.
        if (index < 0 || favorites.withIndex().any { (i, it) -> i != index && isSameSlot(it, updated) }) return 0L
        save(favorites.toMutableList().apply { set(index, updated.copy(id = original.id)) })
        return 1L
    }

    fun updateAddress(original: SerializableFavorite, updated: SerializableFavorite): Long = edit(original, updated)

    fun deleteFavorite(name: String?): Boolean {
        val favorites = getFavoritesList()
        val remaining = favorites.filterNot { it.name == name }
        if (remaining.size == favorites.size) return false
        save(remaining)
        return true
    }

    fun registerOnProcessStopListener(listener: () -> Unit) {
        onFavoriteAdded = listener
    }

    fun unregisterFavoritesRepoStopListener() {
        onFavoriteAdded = null
    }

    /**
     * A missing home or work gives a new favorite of that type rather than null.
     */
    private fun findByType(type: Int) = getFavoritesList().firstOrNull { it.type == type } ?: SerializableFavorite(type)

    /**
     * Only a stored favorite, one with an id, that has no name gets the label.
     */
    private fun withLabel(favorite: SerializableFavorite, label: String?) =
        if (favorite.id != null && favorite.name.isNullOrEmpty()) favorite.copy(name = label) else favorite

    /**
     * A home or work b clashes with any a of the same type; a named b clashes with any a of the
     * same name ignoring case, e.g. "Gym" and "gym".
     */
    private fun isSameSlot(a: SerializableFavorite, b: SerializableFavorite) =
        (b.type != TYPE_CUSTOM && a.type == b.type) || (!b.name.isNullOrEmpty() && a.name.equals(b.name, ignoreCase = true))

    companion object {
        const val TYPE_CUSTOM = 0
        const val TYPE_WORK = 1
        const val TYPE_HOME = 2
        private const val PREFS_PREFIX = "via.rider.repository.FAVORITES_"
        private const val KEY_FAVORITES = "favorites"
        private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // Keyed by user id, including null, which maps to the "anonymous" preferences file.
        private val instances = mutableMapOf<String?, FavoritesAddressRepository>()

        /** The favorites of the rider logged in now. */
        @JvmStatic
        @Synchronized
        fun getInstance(getUserIdUseCase: GetUserIdUseCase): FavoritesAddressRepository {
            // The user id is read on every call, so after another rider logs in the next call
            // returns that rider's instance.
            val userId = getUserIdUseCase.getUserId()
            return instances.getOrPut(userId) { FavoritesAddressRepository(ViaRiderApplication.getInstance(), userId) }
        }
    }
}
