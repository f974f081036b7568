package via.rider.frontend

/** Marks a Retrofit method whose request must carry the security headers for requestAction. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ViaRequestAction(val requestAction: SecureRequestAction)
