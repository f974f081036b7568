/*
 * Opens a chooser for sending a support email with zipped logs attached. sendEmailWithLogs asks
 * LogArchiver for an archive path first. buildEmailIntent then fills a mailto SENDTO intent with
 * the recipient, the attachment, and a body holding app version, device info, user id and ride id.
 * buildChooser wraps that intent. A missing recipient ends in an IllegalStateException, which is
 * reported instead of reaching the caller.
 */
package via.rider.features.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hinwech.neumunster.R;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.features.authentication.domain.GetUserIdUseCase;
import via.rider.features.authentication.domain.IsUserAuthenticatedUseCase;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ClientUtil;

public class SupportEmailSender {

    private final ViaLogger logger = ViaLogger.getLogger(SupportEmailSender.class);
    private final Activity activity;
    private final ViaRiderApplication application;
    private final GetSupportEmailUseCase supportContactProvider;
    private final LogArchiver logArchiver;
    private final IsUserAuthenticatedUseCase authSession;
    private final GetUserIdUseCase userIdentityProvider;

    public SupportEmailSender(Activity activity, ViaRiderApplication application, GetSupportEmailUseCase supportContactProvider, LogArchiver logArchiver, IsUserAuthenticatedUseCase authSession, GetUserIdUseCase userIdentityProvider) {
        this.activity = activity;
        this.application = application;
        this.supportContactProvider = supportContactProvider;
        this.logArchiver = logArchiver;
        this.authSession = authSession;
        this.userIdentityProvider = userIdentityProvider;
    }

    /**
     * The given address is used unless it is null or blank, in which case the default from
     * GetSupportEmailUseCase is used. If that default is also unusable, no intent is built. A null
     * archive path still yields an intent, just without an attachment.
     */
    private Intent buildEmailIntent(@Nullable String supportEmail, @Nullable Long rideId, String logsZipFileName) {
        logger.debug("getEmailActivityIntent; path: " + logsZipFileName);
        Intent emailActivityIntent = new Intent(Intent.ACTION_SENDTO);
        emailActivityIntent.setData(Uri.parse("mailto:"));

        //if no supportEmail provided, fall back to the default one
        if (supportEmail == null || supportEmail.isBlank()) {
            supportEmail = this.supportContactProvider.getSupportEmail();
        }
        if (supportEmail == null || supportEmail.isBlank()) {
            logger.warning("couldn't get a valid support email address");
            throw new IllegalStateException("Missing support email address");
        }

        emailActivityIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
        MailAttachmentHelper.attachLogStream(logsZipFileName, emailActivityIntent);

        // Users who are not authenticated are labelled with the localized unregistered-user string
        // instead of an id.
        String userIdToLog = authSession.isUserAuthenticated()
                ? userIdentityProvider.getUserId()
                : application.getLocalizedResources().getString(R.string.unregistered_user);

        // A null or negative ride id, e.g. -1, is shown as the localized unknown string, while 0
        // and above are printed as numbers.
        String rideIdToLog = (rideId != null && rideId >= 0)
                ? rideId.toString()
                : application.getLocalizedResources().getString(R.string.unknown);

        emailActivityIntent.putExtra(Intent.EXTRA_TEXT,
                application.getLocalizedResources().getString(R.string.about_mail_body_version,
                        ClientUtil.getAppVersion(application),
                        ClientUtil.getDeviceInfo(application),
                        userIdToLog,
                        rideIdToLog
                ));

        return buildChooser(emailActivityIntent, "com.paypal.android.p2pmobile");
    }

    /**
     * Turns each activity that handles baseIntent into an explicit intent, skipping activities in
     * the listed packages. The first of these becomes the chooser's main target and the rest
     * become extra targets. If no activity matches or no packages are given, baseIntent is the
     * only target. If every match is excluded, the chooser falls back to baseIntent with no extra
     * targets.
     */
    private Intent buildChooser(@NonNull Intent baseIntent, String... packages) {
        List<Intent> extraIntents = new ArrayList<>();

        final List<ResolveInfo> matchingMailActivities = activity.getPackageManager()
                .queryIntentActivities(baseIntent, 0);

        if (!matchingMailActivities.isEmpty() && packages != null && packages.length > 0) {
            // blockingGet runs the filter and map synchronously on the calling thread, since no
            // scheduler is applied.
            extraIntents = Observable.fromIterable(matchingMailActivities)
                    .filter(it -> !Arrays.asList(packages).contains(it.activityInfo.packageName))
                    .map(it -> new Intent(baseIntent).setComponent(new ComponentName(
                            it.activityInfo.packageName, it.activityInfo.name)))
                    .toList()
                    .blockingGet();
        } else {
            extraIntents.add(baseIntent);
        }

        // The main target is removed from the list so that it does not appear again among
        // EXTRA_INITIAL_INTENTS.
        Intent defaultAction = extraIntents.isEmpty() ? baseIntent : extraIntents.remove(0);
        return Intent.createChooser(defaultAction, application.getLocalizedResources().getString(R.string.contact_via))
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Parcelable[]{}));
    }

    /**
     * Archiving runs on the calling thread before the intent is built. ActivityNotFoundException
     * from startActivity propagates to the caller. Only IllegalStateException is caught and
     * reported.
     */
    public void sendEmailWithLogs(@Nullable String supportEmail, @Nullable Long rideId) throws ActivityNotFoundException {
        logger.debug("sendEmailWithLogs; email: " + supportEmail + "; rideId: " + rideId);
        String logsZipFileName = logArchiver.compressLogs();

        try {
            Intent emailIntent = buildEmailIntent(supportEmail, rideId, logsZipFileName);
            activity.startActivity(emailIntent);

        } catch (IllegalStateException ex) {
            ExceptionHandlerWrapper.getInstance().logException(ex);
        }
    }
}
