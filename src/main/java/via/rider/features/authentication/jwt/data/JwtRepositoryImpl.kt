/*
 * Keeps the rider's JWT tokens in JwtStorage and gets new ones from the lazily created refresh
 * API. Both the legacy-token exchange and the refresh flow pass server responses to storeTokens.
 * storeTokens saves the tokens with a computed refresh time range, or clears storage when the
 * tokens are null or the feature flag is off. Writes and clears are synchronized on the instance.
 * The rider id is parsed from the current access token and cached until that token changes.
 */
package via.rider.features.authentication.jwt.data

import dagger.Lazy
import javax.inject.Inject
import java.util.concurrent.atomic.AtomicReference
import via.rider.features.authentication.jwt.data.local.JwtStorage
import via.rider.features.authentication.jwt.data.network.JwtRefreshApi
import via.rider.features.authentication.jwt.data.network.model.ExchangeTokenRequestBody
import via.rider.features.authentication.jwt.data.network.model.RefreshTokenRequestBody
import via.rider.features.authentication.jwt.data.network.model.RiderTokens
import via.rider.features.authentication.jwt.domain.CalculateTokenRefreshTimeRangeMillisUseCase
import via.rider.features.authentication.jwt.domain.IsJwtFeatureEnabledUseCase
import via.rider.features.authentication.jwt.domain.JwtParser
import via.rider.features.authentication.jwt.domain.JwtRepository
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.infra.logging.ViaLogger

class JwtRepositoryImpl @Inject constructor(
  private val jwtStorage: JwtStorage,
  private val calculateTokenRefreshTimeRangeMillisUseCase: CalculateTokenRefreshTimeRangeMillisUseCase,
  private val isJwtFeatureEnabledUseCase: IsJwtFeatureEnabledUseCase,
  private val jwtRefreshApi: Lazy<JwtRefreshApi>,
  private val jwtParser: JwtParser,
) : JwtRepository {

  /**
   * Each parser reads the access token on every call, so its cache follows token updates without
   * explicit invalidation.
   */
  private val jwtTokenId = CachedTokenParser(
    getToken = ::getAccessToken,
    parseTokenParam = jwtParser::parseTokenId
  )

  private val jwtRiderId = CachedTokenParser(
    getToken = ::getAccessToken,
    parseTokenParam = jwtParser::parseRiderId,
  )

  override fun getAccessToken(): String? = jwtStorage.getAccessToken()

  @Synchronized
  override fun clearTokens() {
    logger.info("clearTokens called")
    jwtStorage.clearTokens()
  }

  override fun getTokenRefreshRange(): LongRange = jwtStorage.getTokenRefreshRange()

  /**
   * If the API call throws, the exception propagates and storage is left untouched.
   */
  override suspend fun exchangeLegacyToken(whoAmI: WhoAmI) {
    logger.info("exchangeLegacyToken initiated")
    val response = jwtRefreshApi.get().exchangeToken(ExchangeTokenRequestBody(whoAmI))
    logger.info("exchange response received, updating tokens")
    response.riderTokens.let(::storeTokens)
  }

  override suspend fun requestNewTokens(): RiderTokens? {
    val refreshToken = jwtStorage.getRefreshToken()
    // Without a refresh token, nothing is requested and storage is left as it was.
    if (refreshToken == null) {
      logger.error("requestNewTokens called but no refresh token available")
      return null
    }

    logger.info("requesting new tokens from server")
    val api = jwtRefreshApi.get()
    val response = api.refreshToken(RefreshTokenRequestBody(refreshToken))
    val newTokens = response.riderTokens
    logger.info("received new tokens, updating storage")
    storeTokens(newTokens)

    return newTokens
  }

  // synchronize this to ensure idToken and refreshToken are saved in an atomic manner
  @Synchronized
  override fun storeTokens(tokens: RiderTokens?) {
    if (tokens == null) {
      logger.warning("Received null as tokens. Clearing jwtStorage")
      jwtStorage.clearTokens()
    } else if (!isJwtFeatureEnabledUseCase.isEnabled()) {
      logger.warning("JWT feature flag is OFF, clearing jwt storage instead of storing tokens")
      jwtStorage.clearTokens()
    } else {
      // The refresh range is derived from the id token only, and the refresh token is stored
      // alongside it.
      val range = calculateTokenRefreshTimeRangeMillisUseCase.calculate(tokens.idToken)
      logger.info("Store JWT tokens (refreshRange=${range.first}..${range.last})")
      jwtStorage.store(tokens.idToken, tokens.refreshToken, range)
    }
  }

  override val riderId: String? get() = jwtRiderId.getCachedValue()

  private class CachedTokenParser(
    private val getToken: () -> String?,
    private val parseTokenParam: (String) -> String?
  ) {
    private val cache = AtomicReference<CacheEntry?>(null)

    fun getCachedValue(): String? {
      // With no access token, the result is null and the cache is kept.
      val currentToken = getToken() ?: return null

      // A hit needs the token to equal the last parsed one, and a cached null param is returned
      // without parsing again.
      cache.get()?.let { entry ->
        if (entry.token == currentToken) {
          return entry.param
        }
      }
      // On a miss, the entry is replaced, and concurrent callers may both parse, with the last set
      // winning.
      val value = parseTokenParam(currentToken)
      cache.set(CacheEntry(currentToken, value))
      return value
    }

    private data class CacheEntry(val token: String, val param: String?)
  }

  companion object {
    private val logger = ViaLogger.getLogger(JwtRepositoryImpl::class.java)
  }
}
