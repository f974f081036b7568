/*
 * Defines the fixed set of navigation drawer entries. Each entry ties a lowercase type string to
 * an icon drawable, a toolbar-title key, a clickable view id and a title text colour. convertType
 * maps a type string back to its constant, and the getters expose the other values to whatever
 * builds the drawer.
 */
package via.rider.model;

import hinwech.neumunster.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * Type strings are unique across constants, so convertType finds at most one match. View ids and
 * title keys are not unique: HELP_CENTER and CONTACT_US share icon, title key and view id, and
 * SCAN_TICKET and MANUAL_TICKET share one view id. Code that maps a view id back to a constant
 * therefore cannot tell those apart.
 */
public enum NavigationDrawerItem implements Serializable {

	/**
	 * -1 is passed where an entry has no drawable or view id, and every constant passes -1 as its
	 * title text colour. EDIT_PROFILE has no icon, no title key and no view id.
	 */
	EDIT_PROFILE("edit_profile", -1, null, -1, -1),
	INBOX("inbox", R.drawable.ic_menu_inbox,
			"via.rider.repository.INBOX_TOOLBAR_TITLE",
			R.id.drawer_inbox_btn, -1),
	VIAPASS("viapass", R.drawable.ic_menu_via_pass,
			"via.rider.repository.VIAPASS_TOOLBAR_TITLE",
			R.id.drawer_via_pass_btn, -1),
	RIDE_CREDIT("ride_credit", R.drawable.ic_menu_ride_credit,
			"via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE",
			R.id.drawer_ridecredits_btn, -1),
	BILLING("billing", R.drawable.ic_menu_billing,
			"via.rider.repository.BILLING_TOOLBAR_TITLE",
			R.id.drawer_billing_btn, -1),
	SCHEDULED_RIDES("scheduled_rides", R.drawable.ic_menu_next_rides,
			"via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE",
			R.id.drawer_my_next_journeys_btn, -1),
	RIDE_HISTORY("ride_history", R.drawable.ic_menu_history,
			"via.rider.repository.HISTORY_TOOLBAR_TITLE",
			R.id.drawer_history_btn, -1),
	FAVORITES("favorites", R.drawable.ic_menu_favorites,
			"via.rider.repository.FAVORITES_TOOLBAR_TITLE",
			R.id.drawer_favorites_btn, -1),
	PROMO_CODES("promo_codes", R.drawable.ic_menu_promo_codes,
			"via.rider.repository.PROMO_CODES_TOOLBAR_TITLE", R.id.drawer_promocodes_btn, -1),
	FREE_RIDES("free_rides", R.drawable.ic_menu_free_rides,
			"via.rider.repository.SHARE_TOOLBAR_TITLE", R.id.drawer_free_rides_btn, -1),
	SHARE("share", R.drawable.ic_menu_invite_friends_gift,
			"via.rider.repository.SHARE_TOOLBAR_TITLE", R.id.drawer_share_btn, -1),

	/**
	 * FEEDBACK, EXTERNAL_APP_LINK and URL carry a null title key, while DEBUG_SETTINGS below
	 * carries an empty one, so callers of getTitlePrefKey must handle both.
	 */
	FEEDBACK("feedback", R.drawable.ic_menu_send_feedback, null, R.id.rlDrawerFeedbackBtn, -1),
	EXTERNAL_APP_LINK("external_app_link", R.drawable.ic_menu_external_app, null, -1, -1),
	URL("url", R.drawable.ic_menu_external_link, null, -1, -1),
	HELP_CENTER("help_center", R.drawable.ic_menu_help_center,
			"via.rider.repository.HELP_CENTER_TOOLBAR_TITLE", R.id.rlDrawerHelpCenterBtn, -1),
	CONTACT_US("contact_us", R.drawable.ic_menu_help_center,
			"via.rider.repository.HELP_CENTER_TOOLBAR_TITLE", R.id.rlDrawerHelpCenterBtn, -1),
	TICKETS("tickets", R.drawable.ic_menu_tickets,
			"via.rider.repository.TICKETS_TOOLBAR_TITLE", R.id.rlDrawerTicketsBtn, -1),
	CONCESSION_VISUALIZATION("concessions", R.drawable.ic_menu_concessions,
			"via.rider.repository.CONCESSIONS_TOOLBAR_TITLE", R.id.rlDrawerConcessionssBtn, -1),
	WEB_TICKETS("web_rider_tickets", R.drawable.ic_menu_tickets,
			"via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE", R.id.rlDrawerWebTicketsBtn, -1),
	PURCHASE_WEB_TICKETS("web_purchase_tickets", R.drawable.ic_cash_24_dark,
			"via.rider.repository.PURCHASE_WEB_TICKETS_TOOLBAR_TITLE", R.id.rlDrawerPurchaseWebTicketsBtn, -1),
	SCAN_TICKET("scan_ticket", R.drawable.ic_menu_scan_ticket,
			"via.rider.repository.SCAN_TICKET_TOOLBAR_TITLE", R.id.rlDrawerScanTicketBtn, -1),
	MANUAL_TICKET("add_ticket", R.drawable.ic_menu_add_ticket,
			"via.rider.repository.ADD_WEB_TICKETS_TOOLBAR_TITLE", R.id.rlDrawerScanTicketBtn, -1),
	DEBUG_SETTINGS("debug_settings", R.drawable.ic_settings, "", R.id.rlDrawerDebugSettingsBtn, -1);

	private final String mType;
	private final int mDrawableId;
	private final String mTitlePrefKey;
	private final int mViewId;
	private final int mTitleTextColor;

	NavigationDrawerItem(String type, int drawableId, String titlePrefKey, int viewId, int titleTextColor) {
		mType = type;
		mDrawableId = drawableId;
		mTitlePrefKey = titlePrefKey;
		mViewId = viewId;
		mTitleTextColor = titleTextColor;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose type, lowercased with
	 * Locale.US, equals the argument exactly. The argument itself is not lowercased, so
	 * convertType("inbox") gives INBOX, while "Inbox", null or any unknown string gives null.
	 */
	public static NavigationDrawerItem convertType(final String type) {
		for (final NavigationDrawerItem item : NavigationDrawerItem.values()) {
			if (item.getType().toLowerCase(Locale.US).equals(type)) {
				return item;
			}
		}
		return null;
	}

	public int getIconDrawableId() {
		return mDrawableId;
	}

	public String getTitlePrefKey() {
		return mTitlePrefKey;
	}

	/**
	 * Returns -1 for every constant declared above.
	 */
	public int getTitleTextColorId() { return mTitleTextColor; }

	public String getType() {
		return mType;
	}

	public int getViewId() {
		return mViewId;
	}
}
