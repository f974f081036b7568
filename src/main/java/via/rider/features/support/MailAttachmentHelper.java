/*
 * Attaches a log archive to an email intent as a content URI, so that the receiving app can read
 * the file, and logs which activities can handle the resulting intent. A null or empty path leaves
 * the intent unchanged.
 */
package via.rider.features.support;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;

public class MailAttachmentHelper {
    private static final ViaLogger logger = ViaLogger.getLogger(MailAttachmentHelper.class);

    public static void attachLogStream(String logsZipFileName, Intent intent) {
        logger.warning("populateMailIntentWithStreamExtra path " + logsZipFileName);
        if (!TextUtils.isEmpty(logsZipFileName)) {

            // getUriForFile throws IllegalArgumentException if the file lies outside the paths
            // that the FileProvider with this authority exposes.
            Uri uri = FileProvider.getUriForFile(
                    ViaRiderApplication.getInstance().getApplicationContext(),
                    "hinwech.neumunster.fileprovider",
                    new File(logsZipFileName)
            );

            // Setting ClipData as well as EXTRA_STREAM lets the read-permission flag below apply
            // to the URI through the clip.
            intent.setClipData(ClipData.newUri(ViaRiderApplication.getInstance().getContentResolver(), logsZipFileName, uri));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            final List<ResolveInfo> accessibleMailActivities = ViaRiderApplication.getInstance()

                    .getPackageManager()
                    .queryIntentActivities(intent, 0);

            // This loop only logs package names and does not change the intent.
            for (ResolveInfo info : accessibleMailActivities) {
                String packageName = ObjectUtils.resolveOrNull(() -> info.activityInfo.packageName);

                logger.warning("populateMailIntentWithStreamExtra packageName " + packageName);
            }
        }
    }

}
