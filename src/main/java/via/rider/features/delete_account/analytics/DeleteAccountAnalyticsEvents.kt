/*
 * Builds the Mixpanel analytics events of the delete-account flow, all sent under operational
 * consent. The sealed base writes rider_id in its init block, which Kotlin runs before each
 * subclass's init, so every event carries the rider id along with its own parameters. Enum values
 * are sent by their name, so the lowercase entry names are the tracked values, and renaming an
 * entry changes what is reported. Booleans are sent as the text "true" or "false".
 */
package via.rider.features.delete_account.analytics

import via.analytics.tracker.base.AnalyticsProviderType
import via.analytics.tracker.event.BaseAnalyticsEvent
import via.sdk.consentmanager.ConsentType

/** Where the rider started deleting the account. */
@Suppress("EnumEntryName")
enum class DeleteAccountClickSource { profile }

/** The button the rider pressed in the delete-account confirmation popup. */
@Suppress("EnumEntryName")
enum class DeleteAccountPopupClickAction { delete, cancel }

/** How the delete-account request ended, by the popup button that closed it. */
@Suppress("EnumEntryName")
enum class DeleteAccountPopupResultAction { got_it, ok }

/**
 * Sealed, so these five events are the whole set and all share the same consent and provider.
 */
sealed class DeleteAccountAnalyticsEvent(userId: String?) :
    BaseAnalyticsEvent(setOf(ConsentType.OPERATIONAL), setOf(AnalyticsProviderType.Mixpanel)) {
    init {
        // The user id may be null, so it is passed through stringOrNull, like the other nullable
        // values here.
        parameters["rider_id"] = stringOrNull(userId)
    }
}

class DeleteAccountClickEvent(userId: String?, source: DeleteAccountClickSource) : DeleteAccountAnalyticsEvent(userId) {
    override val name = "delete_account_click"

    init {
        // With the only source, this is always "profile".
        parameters["source"] = source.name
    }
}

class DeleteAccountPopupShownEvent(userId: String?, body: String?) : DeleteAccountAnalyticsEvent(userId) {
    override val name = "delete_account_popup_shown"

    init {
        // The popup body text is sent as it was shown.
        parameters["body"] = stringOrNull(body)
    }
}

class DeleteAccountPopupClickEvent(userId: String?, body: String?, action: DeleteAccountPopupClickAction) :
    DeleteAccountAnalyticsEvent(userId) {
    override val name = "delete_account_popup_click"

    init {
        parameters["body"] = stringOrNull(body)
        // "delete" or "cancel", from the pressed button.
        parameters["action"] = action.name
    }
}

class DeleteAccountPopupResultEvent(userId: String?, didActionSucceed: Boolean, action: DeleteAccountPopupResultAction) :
    DeleteAccountAnalyticsEvent(userId) {
    override val name = "delete_account_popup_result"

    init {
        // Whether the deletion request succeeded.
        parameters["is_success"] = didActionSucceed.toString()
        parameters["action"] = action.name
    }
}

class DeleteAccountAnnouncementShownEvent(userId: String?, body: String?, didActionSucceed: Boolean) :
    DeleteAccountAnalyticsEvent(userId) {
    override val name = "delete_account_announcement_shown"

    init {
        parameters["body"] = stringOrNull(body)
        parameters["is_success"] = didActionSucceed.toString()
    }
}
