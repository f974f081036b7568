package via.rider.features.proposal.usecase

/**
 * How far (px) a marker's icon reaches from its map point: [anchorX] to the left, [anchorY] to the
 * right, [anchorEndY] up and [anchorEndX] down.
 */
data class IconAnchor(
    val anchorX: Int,
    val anchorY: Int,
    val anchorEndY: Int,
    val anchorEndX: Int,
) {
    val left: Int get() = anchorX
    val right: Int get() = anchorY
    val top: Int get() = anchorEndY
    val bottom: Int get() = anchorEndX
}
