package via.rider.features.poi.entity

/** How a place type's markers are drawn on the map. */
sealed class ViewType {
    object SmallBubble : ViewType()

    object SmallRectangle : ViewType()

    object LargeRectangle : ViewType()
}
