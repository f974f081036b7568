/*
 * Walks the cause chain to the first APIError, or returns a new default APIError.
 */
package via.rider.infra.frontend.error

fun Throwable.toApiError():APIError
{
    if(this is APIError)
        return this
    else if (cause!=null)
        return cause!!.toApiError()
    else
    {
        return APIError()
    }
}
