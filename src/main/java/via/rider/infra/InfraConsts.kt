/*
 * Holds a constant shared by the infra code.
 */
package via.rider.infra

object InfraConsts {
    /**
     * 30_000 milliseconds is 30 seconds.
     */
    const val DEFAULT_TIMEOUT_IN_MILLIS: Long = 30_000L
}
