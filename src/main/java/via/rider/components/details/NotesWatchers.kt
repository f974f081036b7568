package via.rider.components.details

import android.text.Editable
import via.rider.components.TextWatcherAdapter
import via.rider.repository.NotesRepository

/** Keeps the pickup note typed by the rider in the notes repository. */
class PickupNotesWatcher(private val notesRepository: NotesRepository) : TextWatcherAdapter {
    override fun afterTextChanged(s: Editable?) {
        notesRepository.setPickupNotes(s?.toString())
    }
}

/** Keeps the dropoff note typed by the rider in the notes repository. */
class DropoffNotesWatcher(private val notesRepository: NotesRepository) : TextWatcherAdapter {
    override fun afterTextChanged(s: Editable?) {
        notesRepository.setDropoffNotes(s?.toString())
    }
}
