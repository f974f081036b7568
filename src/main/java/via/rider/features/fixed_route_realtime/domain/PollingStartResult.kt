package via.rider.features.fixed_route_realtime.domain

/** What a request to poll a set of targets did to the running polling. */
enum class PollingStartResult { STARTED, UNCHANGED, STOPPED }
