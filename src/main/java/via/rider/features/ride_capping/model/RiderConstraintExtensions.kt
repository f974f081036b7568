package via.rider.features.ride_capping.model

import java.text.DateFormat
import via.rider.frontend.entity.rider.RiderConstraint

/** The date the rider's ride quota renews (the constraint's end), in the device's medium date format; null without one. */
fun RiderConstraint.formatRenewLabel(): String? = end?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) }
