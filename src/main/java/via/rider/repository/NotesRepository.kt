package via.rider.repository

/** The pickup and drop-off notes typed while booking, and whether the notes section is shown; kept for the booking. */
class NotesRepository {
    private var pickupNotes: String? = null
    private var dropoffNotes: String? = null
    private var sectionVisible = false

    fun getPickupNotes(): String? = pickupNotes

    fun setPickupNotes(notes: String?) {
        pickupNotes = notes
    }

    fun getDropoffNotes(): String? = dropoffNotes

    fun setDropoffNotes(notes: String?) {
        dropoffNotes = notes
    }

    fun isSectionVisible(): Boolean = sectionVisible

    fun setSectionVisibility(visible: Boolean) {
        sectionVisible = visible
    }

    fun drop() {
        pickupNotes = null
        dropoffNotes = null
        sectionVisible = false
    }
}
