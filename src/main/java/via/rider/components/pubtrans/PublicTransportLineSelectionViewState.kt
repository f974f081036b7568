package via.rider.components.pubtrans

/** What a public transport line list shows: loading, the loaded lines, no lines, or a failure. */
enum class PublicTransportLineSelectionViewState {
    Loading,
    Success,
    Empty,
    Error,
}
