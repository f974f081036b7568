package via.rider.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import hinwech.neumunster.R;

import java.util.Random;

import via.rider.activities.GenericWebViewActivity;
import via.rider.activities.RiderActivity;
import via.rider.infra.logging.ViaLogger;

/**
 * This class launch external activities or applications such as Google Play, Web Browser, Email App.
 */
public final class ExternalAppLauncher {

	private static final ViaLogger logger = ViaLogger.getLogger(ExternalAppLauncher.class);

	/**
	 * Checks if Google Play Services are available and up to date, and notify the user if
	 * not
	 *
	 * @param activity - The calling activity (which will appear under the dialog, if displayed)
	 * @return true if available
	 */
	public static boolean isPlayServicesAvailable(Activity activity) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			boolean isUserResolvableError = googleApiAvailability.isUserResolvableError(resultCode);
			// The error dialog is shown only for a user-resolvable error and only while the
			// activity is not finishing, because a dialog cannot be attached to a finishing
			// window. Either way the method returns false.
			if (isUserResolvableError && !activity.isFinishing()) {
				logger.warning("Services not available: " + resultCode);
				Dialog googlePlaDialog = googleApiAvailability.getErrorDialog(activity, resultCode, 9000);
				googlePlaDialog.show();
			} else {
				logger.warning("Services not available, not resolvable error: " + resultCode);
			}
			return false;
		}
		return true;
	}

	/**
	 * Launches an {@link Intent#ACTION_VIEW} intent to open this app's listing in the market app.
	 * If no app can handle it, a toast is shown instead.
	 * 
	 * @param activity - The activity to use as the launching activity.
	 */
	public static void openPlayStoreListing(Activity activity) {
		// Nothing is launched once the activity is finishing.
		if (!activity.isFinishing()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.play_market_uri_prefix,
																						activity.getPackageName())));

			try {
				activity.startActivity(intent);
			} catch (android.content.ActivityNotFoundException anfe) {
				Toast.makeText(activity, activity.getString(R.string.couldnt_launch_market), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Is the required package is installed on the phone.
	 * @param packageName - the package name with the data is to obtain.
	 * @return true - if the package is installed on the phone.
	 *     false - otherwise
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean result = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packageName, 1);
			logger.info("Package " + packageName + " installed on the phone");
		} catch (PackageManager.NameNotFoundException e) {
			logger.info("Package " + packageName + " in not installed on the phone");
			result = false;
		}
		return result;
	}


	/**
	 * Tries the market URI first and falls back to the web store URL when no app handles it. A
	 * null or empty package name does nothing. NEW_TASK lets a non-activity context start it. Any
	 * failure, including one from the fallback, is only logged.
	 */
	public static void openAppInStore(Context context, String packageName) {
		try {
			if (!TextUtils.isEmpty(packageName)) {
				logger.info("Opeing " + packageName + " in market app");

				Intent launcherIntent = new Intent(Intent.ACTION_VIEW);
				launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					launcherIntent.setData(Uri.parse(context.getString(R.string.play_market_uri_prefix, packageName)));
					context.startActivity(launcherIntent);

				} catch (ActivityNotFoundException e) {
					logger.warning("Failed to openAppInStore", e);

					launcherIntent.setData(Uri.parse(context.getString(R.string.play_market_web_url_prefix, packageName)));
					context.startActivity(launcherIntent);
				}
			}

		} catch(Exception ex) {
			logger.warning("Failed to openAppInStore", ex);
		}
	}

	/**
	 * No ActivityNotFoundException is caught here, so it reaches the caller when no email app can
	 * handle the intent.
	 */
	public static void openEmailApp(@NonNull Context context) {
        Intent gmailIntent = new Intent(Intent.ACTION_MAIN);
        gmailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
        context.startActivity(gmailIntent);
	}

	public static void openInBrowser(@NonNull Activity activity, @NonNull String url) {
		try {
			Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intentUrl);
		} catch (ActivityNotFoundException e) {
			logger.warning("Could not find browser app to launch");
			DialogUtils.showAlert(activity, activity.getString(via.rider.infra.R.string.error_server));
		}
	}

	public static boolean openDeepLink(@NonNull Context context, @NonNull String url) {
		boolean sucsess = false;
		try {
			if (url.startsWith("intent://")) {
				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				// The parsed intent is limited to browsable activities, and its explicit
				// component, selector and URI grant flags are removed. This way the link cannot
				// aim at a specific component or carry access to this app's content URIs.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
						| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
				context.startActivity(intent);
				sucsess = true;
			} else if (url.startsWith("market://")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(intent);
				sucsess = true;
			}
		} catch (Exception e) {
			// Parse errors and missing handlers both end up here and yield false.
			logger.warning("Failed to open URL in external app: " + e.getMessage());
		}
		return sucsess;
	}

	/**
	 * Generate random string of 6-8 lowercase chars followed by a single digit
	 * @return the string
	 */
	public static String generateRandomToken() {
		Random random = new Random();
		StringBuilder stringBuilder = new StringBuilder();
		// The letter count is 6 to 8, since nextInt(3) gives 0 to 2 and 6 is added.
		int maxNumOfAlphaChars = random.nextInt(3) + 6;
		for (int i = 0 ; i < maxNumOfAlphaChars ; i++) {
			stringBuilder.append((char)(random.nextInt(26) + 'a'));
		}
		stringBuilder.append(random.nextInt(10));
		return stringBuilder.toString();
	}

	/**
	 * Shows the Share dialog in order to send the given text using other apps on the device
	 *
	 * @param activity - The RiderActivity to show the share dialog on
	 * @param text - The text to pass via the Share pop-up
	 */
	public static void shareText(RiderActivity activity, String text) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(shareIntent,
				activity.getString(R.string.share_using)));
	}

	public static void openWebView(Context context, String uri){
		logger.info("Starting browser with url " + uri);
		if(!UrlUtilsKt.isHttpUrl(uri)){
			uri = "http://" + uri;
		}

		Intent browser = GenericWebViewActivity.createIntent(context, uri);
		browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(browser);
	}

	/**
	 * Launches an arbitrary application or the web view
	 *
	 * @param activity - the activity to use as the launching activity
	 * @param packageName - package name of the app to launch
	 * @param url - URL to launch if the app does not exist
	 */
	public static void launchAppOrUrl(Activity activity, String packageName, String url) {
		logger.info("Attempt to start app with given params: package: " + packageName + "; web url: " + url);

		// An installed app with a launcher intent starts directly. An installed app without one,
		// or an app that is not installed, goes to the store. Only an empty package name falls
		// through to the URL, and if both are empty nothing happens.
		if (!TextUtils.isEmpty(packageName) &&
				isPackageInstalled(activity, packageName)) {
			// App that we want to launch is installed on the phone
			Intent packageIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
			if (packageIntent != null) {
				packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(packageIntent);
			} else {
				openAppInStore(activity, packageName);
			}
		} else if (!TextUtils.isEmpty(packageName)){
			// App that we want to launch is not installed on the phone
			openAppInStore(activity, packageName);
		} else if (!TextUtils.isEmpty(url)){
			// Package name is empty - launch the url instead
			if(UrlUtilsKt.isHttpUrl(url)) {
				// HTTP URLs open in the in-app web view; any other URL goes to an external
				// handler.
				openWebView(activity, url);
			} else {
				openInBrowser(activity, url);
			}
		}
	}
}
