package via.rider.sdk

import com.pelvevan.rider.sdk.radar.RadarLogger
import via.rider.infra.logging.ViaLogger

/** Hands the Radar SDK the app's logger, so its messages go to the app's log. */
class RadarLoggerAdapter(val logger: ViaLogger) : RadarLogger
