package via.rider.infra.entity.announcement

import java.util.Locale

enum class AnnouncementButtonAction {
    OK,
    DISMISS,
    OPEN_URL,
    OPEN_WEBVIEW,
    OPEN_BILLING,
    OPEN_PROMO,
    OPEN_PURCHASE_CREDIT,
    OPEN_SUBSCRIPTION_FORM,
    OPEN_SSO_LOGIN,
    OPEN_LOGIN_SCREEN,
    OPEN_CAMERA_PERMISSION,
    SCHEDULE_RIDE,
    BOOK_NOW,
    BOARD_RIDE,
    CANCEL_PRESCHEDULED_RIDE,
    ACCEPT_TERMS_AND_CONDITIONS,
    TRIGGER_DELETE_ACCOUNT,
    ESTIMATE_YES,
    ESTIMATE_DISMISS,
    UPDATE_POSSIBLE,
    UPDATE_IMPOSSIBLE_REBOOK,
    UPDATE_IMPOSSIBLE_DISMISS;

    /** The action's name as the server writes it, e.g. "open_url"; compare it ignoring case. */
    val actionName: String
        get() = name.lowercase(Locale.ROOT)
}
