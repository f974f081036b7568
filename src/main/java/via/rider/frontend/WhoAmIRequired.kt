package via.rider.frontend

/** Marks a Retrofit method whose JSON body gets the rider's whos_asking credentials added. */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class WhoAmIRequired
