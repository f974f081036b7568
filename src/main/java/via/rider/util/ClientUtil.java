/*
 * Collects facts about the installed app and the device: the version name and code from the
 * package manager, the device model and OS release from Build, the ANDROID_ID and the app label.
 * Instances wrap an application context and build ClientDetails for requests. Static helpers take
 * any Context and return an empty string or 0 when package info is missing, instead of throwing.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.pm.PackageInfoCompat;

import via.rider.frontend.entity.clientinfo.ClientDetails;
import via.rider.frontend.entity.clientinfo.ClientSpecFactory;
import via.rider.infra.utils.LocaleUtils;

/**
 * What the app tells the backend and support about itself: version, device and the client details
 * sent with every request.
 */
public class ClientUtil {
    private final Context context;

    public ClientUtil(@NonNull Context context) {
        // The application context is kept when there is one, so an Activity passed in is not held
        // by this object.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Built on every call, so the locale and configuration are those of the moment. */
    public ClientDetails getClientDetails() {
        return new ClientDetails(ClientSpecFactory.createClientSpec(context));
    }

    /**
     * Same result as getClientDetails.
     */
    public ClientDetails getDetails() {
        return getClientDetails();
    }

    /**
     * Same result as getClientDetails.
     */
    public ClientDetails getClientInfo() {
        return getClientDetails();
    }

    public String getClientId() {
        return getClientId(context);
    }

    public String getDeviceName() {
        return getDeviceModel(context);
    }

    /**
     * Null when the package manager does not know this app's own package name.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String versionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Empty string when the package info or its version name is missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long versionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package info is missing. The long version code includes the major part on
        // newer platforms.
        return info == null ? 0 : PackageInfoCompat.getLongVersionCode(info);
    }

    public static String getVersionName(Context context) {
        return versionName(context);
    }

    public static String getBuildNumber(Context context) {
        return String.valueOf(versionCode(context));
    }

    public static String getAppVersion(Context context) {
        return versionName(context);
    }

    /**
     * Splits the version name on dots and reads the leading digits of one part. For "4.12.3-beta",
     * index 2 gives "3-beta", which is cut to "3". A part with no leading digit, such as "rc1",
     * becomes "" and parseInt fails, so the result is 0. A missing part also gives 0.
     */
    private static int versionPart(Context context, int index) {
        String[] parts = versionName(context).split("\\.");
        try {
            return parts.length > index ? Integer.parseInt(parts[index].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getMajorVersion(Context context) {
        return versionPart(context, 0);
    }

    public static int getMinorVersion(Context context) {
        return versionPart(context, 1);
    }

    public static String getLocale(Context context) {
        return LocaleUtils.getLocale(context).toString();
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // ANDROID_ID can be null, and it is returned as an empty string then.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getClientId(Context context) {
        // The client id is the application's package name.
        return context.getPackageName();
    }

    public static String getDeviceModel(Context context) {
        // For example "MANUFACTURER MODEL" joined by a single space, taken from Build.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceDescription(Context context) {
        // For example "MANUFACTURER MODEL, Android 14 (API 34)".
        return getDeviceModel(context) + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceInfo(Context context) {
        return getDeviceDescription(context);
    }

    public static String getClientName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** App name, version and device, as quoted to support. */
    public static String getClientSupportInfo(Context context) {
        // Label, version name, version code in parentheses, then the device description, e.g.
        // "Label 4.12.3 (41203), MANUFACTURER MODEL, Android 14 (API 34)".
        return getClientName(context) + " " + getVersionName(context) + " (" + getBuildNumber(context) + "), " + getDeviceDescription(context);
    }
}
