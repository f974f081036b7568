package via.rider.features.splash.usecase.cache

import via.rider.features.user_engagement.push_notifications.FcmTokenServerCache

/** Remembers [token] as the one the server accepted. */
fun saveTokenToCache(fcmTokenServerCache: FcmTokenServerCache, token: String) = fcmTokenServerCache.saveToken(token)
