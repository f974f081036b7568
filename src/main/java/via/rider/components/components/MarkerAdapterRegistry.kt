/*
 * Maps each kind of map model to the adapter that draws it on a GoogleMap, so that callers can
 * hand any route segment, marker or path to the right renderer. Every adapter is built once, when
 * the registry is constructed, and kept in a read-only table keyed by the model's Java class. The
 * three getters only look up and cast. Four marker adapters receive the same TintedBitmapCache
 * instance, and the ETA bubble adapter receives its own descriptor map.
 */
package via.rider.components.components

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import java.util.LinkedHashMap
import via.rider.features.fixed_route_realtime.ui.map.PulseMarkerAdapter
import via.rider.features.map.DropOffPointMarker
import via.rider.features.map.FinalDestinationMarker
import via.rider.features.map.LiveFixedRoutePathPolyline
import via.rider.features.map.LiveFixedRouteVehicleMarker
import via.rider.features.map.MapMarker
import via.rider.features.map.MapPath
import via.rider.features.map.PointMarker
import via.rider.features.map.ProposalGradientArc
import via.rider.features.map.ProposalMarker
import via.rider.features.map.ProposalPickupMarkerModel
import via.rider.features.map.ProposalPointMarker
import via.rider.features.map.ProposalStraightWalkingPolyline
import via.rider.features.map.ProposalWalkingDurationChipMarker
import via.rider.features.map.PublicTransportMarker
import via.rider.features.map.PublicTransportationStopMarker
import via.rider.features.map.RouteSegment
import via.rider.features.map.TripDetailsArc
import via.rider.features.map.TripDetailsPublicTransportPolyline
import via.rider.features.map.TripDetailsVanPickupMarker
import via.rider.features.map.TripDetailsWalkingLegPolyline
import via.rider.features.map.adapters.MapAdapter
import via.rider.features.map.adapters.arc.ArcAdapter
import via.rider.features.map.adapters.arc.GradientPolylineAdapter
import via.rider.features.map.adapters.arc.RoutePolylineAdapter
import via.rider.features.map.adapters.markers.DropoffMarkerAdapter
import via.rider.features.map.adapters.markers.EtaBubbleMarkerAdapter
import via.rider.features.map.adapters.markers.FlagMarkerAdapter
import via.rider.features.map.adapters.markers.LabelMarkerAdapter
import via.rider.features.map.adapters.markers.MarkerAdapter
import via.rider.features.map.adapters.markers.PinMarkerAdapter
import via.rider.features.map.adapters.markers.PoiMarkerAdapter
import via.rider.features.map.adapters.markers.PoiTextMarkerAdapter
import via.rider.features.map.adapters.markers.ProposalOriginMarkerAdapter
import via.rider.features.map.adapters.markers.ProposalPickupMarkerAdapter
import via.rider.features.map.adapters.markers.RoutePointMarkerAdapter
import via.rider.features.map.adapters.markers.RouteStopMarkerAdapter
import via.rider.features.map.adapters.markers.StopPointInfoMarkerAdapter
import via.rider.features.map.adapters.markers.VanMarkerAdapter
import via.rider.features.map.adapters.markers.VanRouteMarkerAdapter
import via.rider.features.map.adapters.markers.ViewModelMarkerAdapter
import via.rider.features.map.adapters.polylines.AlphaPolylineAdapter
import via.rider.features.map.adapters.polylines.OptionalRoutePolylineAdapter
import via.rider.features.map.adapters.polylines.PatternedRoutePolylineAdapter
import via.rider.features.map.adapters.polylines.PolylineAdapter
import via.rider.features.map.adapters.polylines.ProposalStraightWalkingPolylineAdapter
import via.rider.features.map.adapters.polylines.VanRoutePolylineAdapter
import via.rider.features.map.models.PlacePoiMarker
import via.rider.features.map.models.PoiTextMarker
import via.rider.features.van_route.model.VanInfoWindowStopMarker
import via.rider.features.van_route.model.VanMarker
import via.rider.features.van_route.model.VanRoutePolyline
import via.rider.features.van_route.model.VanRouteStopMarker
import via.rider.util.TintedBitmapCache
import via.rider.viewmodel.BookingMarkersViewModel

/**
 * One registry serves one map: every adapter is bound to the googleMap and context passed here, so
 * a different map needs a new registry.
 */
class MarkerAdapterRegistry(
    context: Context,
    googleMap: GoogleMap,
    markersViewModel: BookingMarkersViewModel
) {
    /**
     * The route point, route stop, proposal origin and drop-off adapters all receive this same
     * instance, so it lives exactly as long as the registry does.
     */
    private val iconFactory: TintedBitmapCache = TintedBitmapCache(context)
    /**
     * Handed only to EtaBubbleMarkerAdapter; it starts empty, and nothing else in this class reads
     * or writes it afterwards. LinkedHashMap keeps its entries in insertion order.
     */
    private val bitmapDescriptors: MutableMap<String, BitmapDescriptor> = LinkedHashMap()
    /**
     * Keys are exact classes, so a subclass of PointMarker is a different key and finds nothing.
     * Each model class has one adapter instance, and every model of that class shares it. The
     * values are stored as MapAdapter<*, *> and lose their concrete type, which the getters
     * restore by casting.
     */
    private val adaptersByModelClass: Map<Class<*>, MapAdapter<*, *>> = mapOf(
        PointMarker::class.java to RoutePointMarkerAdapter(googleMap, iconFactory),
        TripDetailsVanPickupMarker::class.java to PinMarkerAdapter(context, googleMap),
        PublicTransportMarker::class.java to EtaBubbleMarkerAdapter(context, googleMap, bitmapDescriptors),
        PublicTransportationStopMarker::class.java to RouteStopMarkerAdapter(googleMap, iconFactory),
        ProposalMarker::class.java to ViewModelMarkerAdapter(googleMap, markersViewModel),
        ProposalPointMarker::class.java to ProposalOriginMarkerAdapter(googleMap, iconFactory),
        ProposalPickupMarkerModel::class.java to ProposalPickupMarkerAdapter(context, googleMap),
        ProposalWalkingDurationChipMarker::class.java to LabelMarkerAdapter(context, googleMap),
        ProposalStraightWalkingPolyline::class.java to ProposalStraightWalkingPolylineAdapter(
            context,
            googleMap
        ),
        ProposalGradientArc::class.java to GradientPolylineAdapter(context, googleMap),
        TripDetailsWalkingLegPolyline::class.java to PatternedRoutePolylineAdapter(
            context,
            googleMap
        ),
        TripDetailsPublicTransportPolyline::class.java to OptionalRoutePolylineAdapter(
            context,
            googleMap
        ),
        TripDetailsArc::class.java to RoutePolylineAdapter(context, googleMap),
        DropOffPointMarker::class.java to DropoffMarkerAdapter(googleMap, iconFactory),
        FinalDestinationMarker::class.java to FlagMarkerAdapter(context, googleMap),
        VanRoutePolyline::class.java to VanRoutePolylineAdapter(context, googleMap),
        VanRouteStopMarker::class.java to VanRouteMarkerAdapter(context, googleMap),
        VanMarker::class.java to VanMarkerAdapter(context, googleMap),
        VanInfoWindowStopMarker::class.java to StopPointInfoMarkerAdapter(context, googleMap),
        PlacePoiMarker::class.java to PoiMarkerAdapter(context, googleMap),
        PoiTextMarker::class.java to PoiTextMarkerAdapter(context, googleMap),
        LiveFixedRoutePathPolyline::class.java to AlphaPolylineAdapter(context, googleMap),
        LiveFixedRouteVehicleMarker::class.java to PulseMarkerAdapter(context, googleMap),
    )

    /**
     * Returns null when the segment's exact class has no entry. The cast checks only that the
     * stored adapter is an ArcAdapter, because its type argument is erased. A class registered
     * with an adapter of another kind therefore throws ClassCastException here instead of
     * returning null. For example, a ProposalGradientArc yields the GradientPolylineAdapter
     * instance, so that adapter has to implement ArcAdapter for this call to succeed.
     */
    fun getArcAdapter(model: RouteSegment): ArcAdapter<RouteSegment>? {
        return adaptersByModelClass[model::class.java] as ArcAdapter<RouteSegment>?
    }

    /**
     * Same lookup as getArcAdapter, applied to markers: a VanMarker gets the single
     * VanMarkerAdapter, and a class missing from the table gets null.
     */
    fun getMarkerAdapter(model: MapMarker): MarkerAdapter<MapMarker>? {
        return adaptersByModelClass[model::class.java] as MarkerAdapter<MapMarker>?
    }

    /**
     * Same lookup for paths. The returned adapter is typed to MapPath, so the caller may pass it
     * any MapPath, although it was chosen for this model's class only.
     */
    fun getPolylineAdapter(model: MapPath): PolylineAdapter<MapPath>? {
        return adaptersByModelClass[model::class.java] as PolylineAdapter<MapPath>?
    }
}
