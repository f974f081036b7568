package via.rider.features.trip_details.ui

/**
 * Sealed, so Base and WithHeader are the only asset paths available.
 */
sealed class AnimationAsset(
    val assetPath: String
) {
    /**
     * How wide the loading animation is drawn: skeletons with a header span the drawer edge to
     * edge, the plain animation sits inside the drawer's padding.
     */
    val loadingType: LoadingType
        get() = if (assetPath == WithHeader.assetPath) LoadingType.FullWidth else LoadingType.Expanded

    /**
     * Loading animation.
     */
    data object Base : AnimationAsset("animations/trip_details_loading_animation_lottie.json")

    /**
     * Loading skeleton animation with a header.
     */
    data object WithHeader : AnimationAsset("animations/trip_details_skeleton_with_header.json")

    /**
     * The plain loading animation shown while trip details load.
     */
    data object LoadingAnimation : AnimationAsset(Base.assetPath)

    /**
     * The skeleton with a header, shown while the draggable trip details load.
     */
    class SkeletonWithHeader private constructor() : AnimationAsset(WithHeader.assetPath) {
        companion object {
            @JvmStatic
            val instance = SkeletonWithHeader()
        }
    }
}
