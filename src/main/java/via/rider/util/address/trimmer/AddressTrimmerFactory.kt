package via.rider.util.address.trimmer

/** Shortens geocoded address descriptions for the suggestion list. */
object AddressTrimmerFactory {
    /** Drops a trailing country (the last comma-separated part) when the description has three or more parts. */
    fun interface AddressTrimmer {
        fun trim(description: String?): String?
    }

    private val trimmer = AddressTrimmer { description ->
        val parts = description?.split(",")?.map(String::trim)
        if (parts == null || parts.size < 3) description else parts.dropLast(1).joinToString(", ")
    }

    @JvmStatic
    fun get(): AddressTrimmer = trimmer
}
