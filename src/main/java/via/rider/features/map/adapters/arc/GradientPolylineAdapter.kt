/*
 * Draws the route between a proposal's start and end as Google Maps polylines that change from the
 * brand color to black. add fetches the route segments and paints roughly the first 30% of them in
 * the brand color and the rest in black. It collects the next 10% of segments into one point list.
 * That list is resampled into evenly spaced points and drawn as many two-point polylines whose
 * colors are interpolated by the ArgbEvaluator. All options are collected first and added to the
 * map only at the end.
 */
package via.rider.features.map.adapters.arc

import android.animation.ArgbEvaluator
import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import hinwech.neumunster.R
import via.rider.features.map.ProposalGradientArc
import via.rider.util.RouteUtils

@StabilityInferred(parameters = 0)
class GradientPolylineAdapter(
    private val context: Context,
    private val googleMap: GoogleMap,
    private val argbEvaluator: ArgbEvaluator = ArgbEvaluator(),
) : PolylineAdapter<ProposalGradientArc> {

    companion object

    /**
     * Both colors are read once at construction, so the adapter keeps the colors of the context it
     * was built with.
     */
    private val primaryColor = context.getColor(R.color.brandBaseDay)
    private val blackColor = context.getColor(R.color.black)

    override fun add(model: ProposalGradientArc): List<Polyline> {
        val route = RouteUtils.getRouteBetween(
            model.start.googleStyleLatLng,
            model.end.googleStyleLatLng,
            false,
        )

        val modelList = mutableListOf<PolylineOptions>()
        // A null segment list draws nothing and returns an empty list.
        val listOfLatLng = route.segments ?: return listOf()

        val totalLength = listOfLatLng.size
        // Integer math truncates. With 20 segments the brand part is indices 0 to 5 and the
        // gradient covers indices 6 and 7. With fewer than 10 segments the gradient length is 0
        // and no gradient is drawn.
        val firstSegmentLength = totalLength * 30 / 100
        val middleSegmentLength = totalLength * 10 / 100 // Middle segment length (10% of the total)

        val middleSegment = mutableListOf<LatLng>()

        listOfLatLng.forEachIndexed { index, latLengths ->
            when {
                index in firstSegmentLength..<firstSegmentLength + middleSegmentLength -> {
                    middleSegment.addAll(latLengths)
                }

                else -> {
                    // Only reached outside the gradient range, so an index equal to
                    // firstSegmentLength lands here only when the gradient range is empty.
                    val startColor = if (index <= firstSegmentLength) primaryColor else blackColor

                    modelList.add(
                        PolylineOptions()
                            .addAll(latLengths)
                            .geodesic(true)
                            .jointType(JointType.ROUND)
                            .color(startColor)
                            .width(8f),
                    )
                }
            }
        }

        if (middleSegment.isNotEmpty()) {
            val middleTotalLength = middleSegment.size - 1
            // Stays at Double.MAX_VALUE when every gap between consecutive points is zero or there
            // is only one point.
            var minDistance = Double.MAX_VALUE

            // Calculate minimum distance between points to determine intervals
            for (i in 0 until middleTotalLength) {
                val distance = SphericalUtil.computeDistanceBetween(
                    middleSegment[i],
                    middleSegment[i + 1],
                )
                if (distance > 0 && distance < minDistance) {
                    minDistance = distance
                }
            }

            // The resampling step is a tenth of the shortest nonzero gap, so gaps of 20 m and 50 m
            // give 2 m steps.
            val intervalDistance = minDistance / 10

            // Generate additional intermediate points
            val adjustedMiddleSegment = mutableListOf<LatLng>()
            var previousPoint = middleSegment[0]
            adjustedMiddleSegment.add(previousPoint)

            // Walks toward each original point in fixed steps from the last generated point, so a
            // remainder shorter than one step carries into the next gap instead of snapping to the
            // original point. A 50 m gap with 2 m steps adds about 25 points.
            for (i in middleSegment.indices) {
                val currentPoint = previousPoint
                val nextPoint = middleSegment[i]
                val distance = SphericalUtil.computeDistanceBetween(currentPoint, nextPoint)

                val heading = SphericalUtil.computeHeading(currentPoint, nextPoint)

                val numIntervals = (distance / intervalDistance).toInt()
                for (j in 0 until numIntervals) {
                    previousPoint = SphericalUtil.computeOffset(
                        previousPoint,
                        intervalDistance,
                        heading,
                    )
                    adjustedMiddleSegment.add(previousPoint)
                }
            }
            // The last original point is appended so the gradient ends exactly where the middle
            // segments end.
            adjustedMiddleSegment.add(middleSegment[middleSegment.size - 1])

            // Each two-point piece advances the fraction by 1/(points-1). With 11 points, the ten
            // pieces get fractions 0, 0.1 and so on up to 0.9.
            val middleSegmentFractionSize = 1f / (adjustedMiddleSegment.size - 1)
            var fraction = 0f
            for (i in 0 until adjustedMiddleSegment.size - 1) {
                val subList = mutableListOf<LatLng>()

                subList.add(adjustedMiddleSegment[i])
                subList.add(adjustedMiddleSegment[i + 1])
                val color =
                    argbEvaluator.evaluate(fraction, primaryColor, blackColor) as Int
                fraction += middleSegmentFractionSize

                modelList.add(
                    PolylineOptions()
                        .addAll(subList)
                        .geodesic(true)
                        .jointType(JointType.ROUND)
                        .color(color)
                        .width(8f),
                )
            }
        }

        // Polylines reach the map only here, after every option has been built.
        return modelList.map { googleMap.addPolyline(it) }
    }
}
