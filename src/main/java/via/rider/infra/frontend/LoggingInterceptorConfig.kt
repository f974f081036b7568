package via.rider.infra.frontend

/** What a request logger masks ([valuesToHide]) and which URLs it logs without pretty-printing. */
interface LoggingInterceptorConfig {
    val valuesToHide: List<String>
    val urlToNotBeautify: List<String>
}
