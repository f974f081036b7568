package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository
import via.rider.model.SerializableAddress

/** Addresses the rider picked before, newest first. */
class AddressHistoryRepository(context: Context) : BaseRepository(context, PREFS_NAME) {

    fun getHistory(): List<SerializableAddress> =
        getObject(KEY_HISTORY, Array<SerializableAddress>::class.java)?.toList().orEmpty()

    /** Puts [address] first; an older entry with the same description is replaced. */
    fun add(address: SerializableAddress) {
        saveObject(KEY_HISTORY, listOf(address) + getHistory().filter { it.desc != address.desc })
    }

    fun delete(desc: String?) {
        saveObject(KEY_HISTORY, getHistory().filter { it.desc != desc })
    }

    private companion object {
        const val PREFS_NAME = "via.rider.repository.ADDRESS_HISTORY"
        const val KEY_HISTORY = "via.rider.repository.ADDRESS_HISTORY_LIST"
    }
}
