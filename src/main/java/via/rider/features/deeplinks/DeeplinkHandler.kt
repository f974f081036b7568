/*
 * Routes an incoming Intent to one screen action, unless the data source's allowed state is
 * currently false. handleNewIntent matches the Uri against a fixed set of names, or falls back to
 * "page" and related extras on the intent itself. Most branches only pull parameters plus a
 * from-push flag and hand them to DeeplinkCallback, which the hosting screen implements. Rate-ride
 * and page requests are first gated on isUserAuthenticatedUseCase. The purchase branch is
 * asynchronous: it requests web verification, builds a RemoteTicketsActivity intent in the success
 * lambda, and startTargetActivity decides whether to rebuild the task from the map screen.
 */
package via.rider.features.deeplinks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.core.app.TaskStackBuilder
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import via.rider.activities.MapActivityKt
import via.rider.activities.tickets.RemoteTicketsActivity
import via.rider.activities.tickets.RemoteTicketsStage
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase
import via.rider.features.deeplinks.data_source.DeepLinkDataSource
import via.rider.features.deeplinks.model.AuthenticatedDeeplink
import via.rider.features.web_verification.repository.WebVerificationRepositoryProvider
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils
import via.rider.model.ProfileDeeplink
import via.rider.model.ProposalDeeplink
import via.rider.repository.LastFeedbackRepository
import via.rider.util.DeeplinkUtil
import via.rider.util.DeeplinkUtil.DeeplinkPermission
import via.rider.util.ExternalAppLauncher

/**
 * Handles deeplinks for the application.
 * A deeplink is matched by its path or authority (proposal, menu, rider_signup_details,
 * default, auth, purchase, permissions); intents without data are handled as page deeplinks
 * read from the intent extras. Page is the main attribute for menu and page deeplinks.
 */
class DeeplinkHandler(
    private val activity: Activity,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val isDeeplinkAllowedDataSource: DeepLinkDataSource,
    private val deeplinkCallback: DeeplinkCallback
) {
    private val context: Context = activity
    private val logger = ViaLogger.getLogger(DeeplinkHandler::class.java)

    /**
     * The when-branches are checked in order and the first match wins, so a Uri that matches both
     * "proposal" and "menu" is handled only as a proposal.
     */
    fun handleNewIntent(intent: Intent) {
        logger.debug("Deeplink: handle new intent")

        // A disallowed intent is dropped, not queued, so it is not replayed when handling becomes
        // allowed later.
        if (!isDeeplinkHandlingAllowed()) {
            logger.debug("Deeplink handling is not allowed")
            return
        }

        val deeplinkUri = intent.data

        if (deeplinkUri == null) {
            handlePageDeeplink(intent)
            return
        }

        // Computed once for every branch; it is true if either the intent extra or the Uri query
        // parameter says so.
        val isFromPush = isFromPush(intent)
        when {
            DeeplinkUtil.matchesPathOrAuthority(deeplinkUri, "proposal") -> {
                openProposal(ProposalDeeplink(deeplinkUri), isFromPush)
            }

            DeeplinkUtil.matchesPathOrAuthority(deeplinkUri, "menu") -> {
                val page = DeeplinkUtil.getQueryParam(deeplinkUri, "page")
                // A menu Uri with a missing or empty page does nothing at all.
                if (!TextUtils.isEmpty(page)) {
                    if (page == "rate_ride_page") {
                        openRateRide(
                            DeeplinkUtil.getQueryParam(deeplinkUri, "ride_id"),
                            isFromPush
                        )
                    } else {
                        // The `!!` cannot throw here because TextUtils.isEmpty is true for null.
                        openAuthenticatedPage(
                            page!!,
                            DeeplinkUtil.getQueryParam(deeplinkUri, "promo_code"),
                            DeeplinkUtil.getQueryParam(deeplinkUri, "purchase_subscription_id"),
                            DeeplinkUtil.getQueryParam(deeplinkUri, "~campaign"),
                            isFromPush
                        )
                    }
                }
            }

            DeeplinkUtil.matchesPathOrAuthority(deeplinkUri, "rider_signup_details") -> {
                openProfileSignup(ProfileDeeplink(deeplinkUri), isFromPush)
            }

            DeeplinkUtil.matchesPathOrAuthority(deeplinkUri, "default") -> {
                openDefault(isFromPush)
            }

            DeeplinkUtil.matchesPathOrAuthority(deeplinkUri, "auth") -> {
                openAuthDeeplink(intent)
            }

            DeeplinkUtil.matchesPathOrAuthority(deeplinkUri, "purchase") -> {
                openPurchaseTickets(deeplinkUri)
            }

            DeeplinkUtil.matchesPathOrAuthority(deeplinkUri, "permissions") -> {
                openPermissions(deeplinkUri)
            }

            else -> {
                // An unmatched Uri still gets the extras-based page handling; with no "page" extra
                // it ends silently.
                handlePageDeeplink(intent)
            }
        }
    }

    private fun createIntent(isFromPush: Boolean, clazz: Class<*>): Intent {
        val deeplinkIntent = Intent(context, clazz)
        return withPushFlag(deeplinkIntent, isFromPush)
    }

    private fun withPushFlag(intent: Intent, isFromPush: Boolean): Intent {
        // The extra is only written when true, so an existing value on the intent is never
        // overwritten with false.
        if (isFromPush) {
            intent.putExtra(
                "APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA",
                isFromPush
            )
        }
        return intent
    }

    private fun isFromPush(intent: Intent): Boolean {
        val isFromIntent = if (intent.hasExtra("APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA")) {
            intent.getBooleanExtra(
                "APP_LAUNCH_FROM_PUSH_NOTIFICATION_EXTRA",
                false
            )
        } else false
        // Either source being true is enough; e.g. no extra plus a Uri query of
        // app_launch_from_push_notification=true returns true.
        return isFromIntent || isFromPushUri(intent.data)
    }

    private fun isFromPushUri(uri: Uri?): Boolean {
        // Android's getBooleanQueryParameter reads "false" or "0" (any case) as false and any
        // other present value as true, so "=yes" counts as from push.
        return uri != null &&
                uri.getBooleanQueryParameter(
                    "app_launch_from_push_notification",
                    false
                )
    }

    private fun isDeeplinkHandlingAllowed(): Boolean {
        // Reads the state's value at call time, so each intent sees whatever the data source holds
        // right then.
        return isDeeplinkAllowedDataSource.getAllowedState().value
    }

    private fun handlePageDeeplink(intent: Intent) {
        val isFromPush = isFromPush(intent)
        val pageName = intent.getStringExtra("page")
        // Same page rules as the "menu" Uri branch, but every value comes from string extras.
        if (pageName != null && pageName.isNotEmpty()) {
            if (pageName == "rate_ride_page") {
                openRateRide(intent.getStringExtra("ride_id"), isFromPush)
            } else {
                openAuthenticatedPage(
                    pageName,
                    intent.getStringExtra("promo_code"),
                    intent.getStringExtra("purchase_subscription_id"),
                    intent.getStringExtra("~campaign"),
                    isFromPush
                )
            }
        }
    }

    private fun openRateRide(rideIdStr: String?, isFromPush: Boolean) {
        logger.info("Deeplink, open rate your ride; rideId = $rideIdStr")
        val rideId = parseRideId(rideIdStr)
        val lastFeedbackRepository = LastFeedbackRepository(context)
        // Only an authenticated user with a ride id that parses to a non-zero Long gets the rating
        // flow; e.g. "abc" or "0" clears any pending id and opens the Play Store listing instead.
        if (isUserAuthenticatedUseCase.execute() && rideId != null && rideId != 0L) {
            lastFeedbackRepository.setPendingFeedbackRideId(rideId)
            deeplinkCallback.onRateRide(isFromPush)
        } else {
            lastFeedbackRepository.clearPendingFeedbackRideId()
            ExternalAppLauncher.openPlayStoreListing(activity)
        }
    }

    private fun parseRideId(rideId: String?): Long? {
        // toLongOrNull returns null for null, empty, non-numeric or out-of-range text, so no
        // exception escapes.
        return rideId?.toLongOrNull()
    }

    /**
     * The parameter is an Intent, not a class. When this activity is the task root, a fresh task
     * rooted at the map screen is started; otherwise the given intent is started on top of the
     * current task.
     */
    private fun startTargetActivity(startedActivityClass: Intent?, isFromPush: Boolean) {
        logger.debug("Deeplink: start activity: $startedActivityClass")
        if (activity.isTaskRoot) {
            // start the target activity and the app root
            logger.debug("Deeplink: Start root")
            val deeplinkIntent =
                createIntent(isFromPush, MapActivityKt::class.java)
            // NEW_TASK with CLEAR_TASK wipes the existing task, leaving the map screen as its only
            // root.
            deeplinkIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            if (startedActivityClass != null) {
                // For targets other than remote tickets, the target's own activity is not started
                // here; only its extras are copied onto the map intent.
                deeplinkIntent.putExtras(startedActivityClass)

                // remote tickets open on top of the map screen as a back stack
                if (startedActivityClass.hasExtra("via.rider.activities.RemoteTicketsActivity.EXTRA_REMOTE_TICKETS_TOKEN")) {
                    // Builds a back stack of map then tickets and launches both together, so going
                    // back from tickets returns to the map screen.
                    TaskStackBuilder.create(context)
                        .addNextIntent(deeplinkIntent)
                        .addNextIntentWithParentStack(startedActivityClass)
                        .startActivities()
                    return
                }
            }

            context.startActivity(deeplinkIntent)
        } else {
            logger.debug("Deeplink: Finish this")
            // A null target starts nothing in this branch.
            if (startedActivityClass != null) {
                // Mutates the given intent in place; the returned reference is the same object.
                withPushFlag(startedActivityClass, isFromPush)
                context.startActivity(startedActivityClass)
            }
        }
    }

    private fun openAuthenticatedPage(
        pageName: String,
        promoCode: String?,
        viaPassOption: String?,
        campaignId: String?,
        isFromPush: Boolean
    ) {
        val isUserAuthenticated = isUserAuthenticatedUseCase.execute()
        // The page and its parameters are dropped; the callback is told only that the user is not
        // authenticated.
        if (!isUserAuthenticated) {
            deeplinkCallback.onNotAuthenticated()
            return
        }

        logger.info("Deeplink: page = $pageName")
        val deeplink = AuthenticatedDeeplink(
            pageName,
            promoCode,
            viaPassOption,
            campaignId,
            isFromPush,
        )
        deeplinkCallback.onAuthenticatedPage(deeplink)
    }

    private fun openAuthDeeplink(intent: Intent) {
        logger.debug("Deeplink: open auth deeplink")
        deeplinkCallback.onAuthDeeplink(intent)
    }

    private fun openProposal(deeplink: ProposalDeeplink, isFromPush: Boolean) {
        logger.debug("Trying to open proposal deeplink")
        deeplinkCallback.onProposal(deeplink, isFromPush)
    }

    private fun openDefault(isFromPush: Boolean) {
        deeplinkCallback.onDefault(isFromPush)
    }

    private fun openPermissions(intentData: Uri) {
        logger.debug("Deeplink: open permission screen")
        // DEFAULT is kept when there is no "permission" parameter or fromString returns null; only
        // the first value counts, so permission=A&permission=B uses A.
        var permission = DeeplinkPermission.DEFAULT
        val permissions = intentData.getQueryParameters("permission")
        if (!permissions.isNullOrEmpty()) {
            DeeplinkPermission.fromString(permissions[0])?.let { permission = it }
        }

        deeplinkCallback.onPermission(permission)
    }

    private fun openProfileSignup(
        profileDeeplink: ProfileDeeplink,
        isFromPush: Boolean
    ) {
        deeplinkCallback.onProfileSignup(profileDeeplink, isFromPush)
    }

    private fun openPurchaseTickets(intentData: Uri) {
        val repo = WebVerificationRepositoryProvider.instance.create(context)
        // Nothing is shown on failure; the error lambda only logs. throwIfUnauthenticated = false
        // lets the request proceed without a signed-in user.
        repo.requestWebVerification(
            RemoteTicketsStage.PURCHASE_TICKETS,
            LocaleUtils.getLocale(context),
            null,
            onSuccess = { response ->
                val queryParameters = intentData.getQueryParameters(
                    "tickets"
                )
                val gson = Gson()
                val typeToken: TypeToken<*> = TicketsTypeToken()
                val ticketsRequest = HashMap<String, Int>()

                // each "tickets" parameter is a JSON object of ticket id to count
                for (ticket: String in queryParameters) {
                    // Entries from all "tickets" parameters are merged, and a later one overwrites
                    // an earlier key; e.g. {"a":1} then {"a":3} gives a=3.
                    val tickets: Map<String, Int> = try {
                        // An empty value parses to null and is skipped like an invalid one.
                        gson.fromJson<Map<String, Int>>(ticket, typeToken.type) ?: continue
                    } catch (e: JsonParseException) {
                        // Only the bad parameter is skipped; the remaining ones are still parsed
                        // and merged.
                        logger.error("Deeplink: invalid tickets value: $ticket")
                        continue
                    }
                    for (map: Map.Entry<String, Int> in tickets.entries) {
                        ticketsRequest[map.key] = map.value
                    }
                }

                val remoteTicketsIntent = RemoteTicketsActivity.createIntent(
                    context,
                    RemoteTicketsActivity.RemoteTicketsActivityIntentData(
                        response?.title,
                        response?.url,
                        response?.javaScriptAllowedDomains,
                        AccessFromScreenEnum.WelcomeScreen,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        true,
                        null,
                        intentData.getQueryParameter(
                            "via_token"
                        ),
                        ticketsRequest
                    )
                )

                startTargetActivity(remoteTicketsIntent, false)
            },
            onError = { error ->
                logger.error("Failed to get web verification for remote tickets: $error")
            },
            throwIfUnauthenticated = false
        )
    }

    companion object {
        /**
         * The subclass keeps the generic Map type at runtime, so typeToken.type lets Gson build a
         * Map<String?, Int?> instead of its default map types.
         */
        private class TicketsTypeToken : TypeToken<Map<String?, Int?>>()
    }

    /**
     * Each handleNewIntent path ends in at most one of these calls; the purchase path calls none
     * and starts its activity itself.
     */
    interface DeeplinkCallback {
        fun onNotAuthenticated()
        fun onAuthenticatedPage(deeplink: AuthenticatedDeeplink)
        fun onProposal(deeplink: ProposalDeeplink, isFromPush: Boolean)
        fun onProfileSignup(deeplink: ProfileDeeplink, isFromPush: Boolean)
        fun onDefault(isFromPush: Boolean)
        fun onAuthDeeplink(intent: Intent)
        fun onPermission(permission: DeeplinkPermission)
        fun onRateRide(isFromPush: Boolean)
    }
}
