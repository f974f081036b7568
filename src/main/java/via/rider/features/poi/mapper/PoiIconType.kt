package via.rider.features.poi.mapper

/** The filled icon of a place type (map pins) or its outline (lists). */
sealed class PoiIconType {
    object Filled : PoiIconType()

    object Outline : PoiIconType()
}
