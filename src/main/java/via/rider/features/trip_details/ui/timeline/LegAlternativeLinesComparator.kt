package via.rider.features.trip_details.ui.timeline

import via.rider.frontend.entity.directions.AlternativeLine

/**
 * Orders alternative lines by planned departure; lines without one come last.
 */
class LegAlternativeLinesComparator : Comparator<AlternativeLine> {
    override fun compare(a: AlternativeLine, b: AlternativeLine): Int =
        compareValues(a.trip?.plannedDepartureTs ?: Long.MAX_VALUE, b.trip?.plannedDepartureTs ?: Long.MAX_VALUE)
}
