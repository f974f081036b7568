package via.rider.features.trip_details

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import via.rider.backend.BackendStandIn
import via.rider.start.AppStart

/** What one start-command run of a trip test left: its output, the last screen's lines, the backend's requests. */
internal class TripRun(val out: String, val screen: List<String>, val requests: List<String>) {
    /** The compose texts on the last screen. */
    val shown get() = screen.filter { "compose \"" in it }
}

/** The start command's replay of [actions] in a city with the backend [settings]; the properties are cleared afterwards. */
internal fun runTrip(settings: Map<String, String>, actions: String): TripRun {
    settings.forEach { (k, v) -> System.setProperty(k, v) }
    System.setProperty("app.actions", actions)
    val out = ByteArrayOutputStream()
    val stdout = System.out
    System.setOut(PrintStream(out, true))
    try { AppStart().start() } finally { System.setOut(stdout); (settings.keys + "app.actions").forEach { System.clearProperty(it) } }
    return TripRun(out.toString(), File("target/app-start/views.txt").readLines().map { it.trim() }, BackendStandIn.requests.toList())
}
