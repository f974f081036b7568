package via.rider.features.authentication.jwt.exception

import via.rider.infra.frontend.error.APIError

/** There is no JWT session to refresh. */
class JwtUserUnauthenticatedException : APIError("JWT user is not authenticated")
