/*
 * Renders drawable resources into bitmaps for map markers, optionally tinted, and performs logout.
 * createMarkerIcon and createBitmap both end in createTintedBitmap, which draws the drawable at
 * its intrinsic size onto an ARGB_8888 bitmap. Logout clears the sub-service selection, several
 * local repositories, the account and analytics consent. It then restarts the app at the
 * get-started screen in a fresh task and finishes the current activity.
 */
package via.rider.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import via.rider.account.data_manager.AccountManager;
import via.rider.activities.RiderActivity;
import via.rider.features.splash.ui.GetStartedActivity;
import via.rider.features.subservices.module.SubServiceProvider;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.ActivityUtil;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.TippingOptOutRepository;
import via.rider.repository.repository.RepositoriesContainer;

public final class  MapIconUtil extends ActivityUtil {
    protected static final ViaLogger logger = ViaLogger.getLogger(MapIconUtil.class);

    public static BitmapDescriptor createMarkerIcon(Context context, @DrawableRes int iconRes) {
        Bitmap bitmap = createBitmap(context, iconRes);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public static Bitmap createBitmap(Context context, @DrawableRes int iconRes) {
        return createTintedBitmap(context, iconRes, null, null);
    }

    public static Bitmap createTintedBitmap(Context context, @DrawableRes int iconRes,
                                            @Nullable Integer tintColor, @Nullable Integer highlightColor) {

        // Bounds and bitmap both use the drawable's intrinsic size, so the icon fills the bitmap
        // exactly.
        Drawable icon = ContextCompat.getDrawable(context, iconRes);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        // With only a tint, setTint is applied, and a failure is logged while the icon is still
        // drawn untinted. With both colors, the lighting filter multiplies by highlightColor minus
        // tintColor and adds tintColor. A highlight without a tint applies no filter.
        if (tintColor != null && highlightColor == null) {
            try {
                DrawableCompat.setTint(icon, tintColor);
            } catch (Exception e) {
                logger.warning("Failed to set Tint", e);
            }
        }
        else if (tintColor != null) {
            icon.setColorFilter(new LightingColorFilter(highlightColor - tintColor, tintColor));
        }

        Canvas canvas = new Canvas(bitmap);
        icon.draw(canvas);

        return bitmap;
    }

    public static void logout(@NonNull RiderActivity activity) {
        performLogout(activity, true);
    }


    /**
     * Does nothing while the activity is finishing, so a second call during shutdown does not
     * clear state again.
     */
    protected static void performLogout(@NonNull RiderActivity activity, boolean withAnalytics) {
        if (!activity.isFinishing()) {

            RideCounterRepository rideCounterRepository = new RideCounterRepository(activity);
            BaseRepository accountRepository = RepositoriesContainer.getInstance().getAccountRepository();
            RideRepository rideRepository = new RideRepository(activity);

            // Local ride, tipping, counter and detail data are dropped before the account is
            // cleared and consent is reset.
            SubServiceProvider.get().getSubServiceRepository().clearSelection();
            new TippingOptOutRepository(activity).drop();
            rideCounterRepository.drop();
            accountRepository.drop();
            rideRepository.drop();
            new RideDetailsRepository(activity).drop();

            AccountManager.get().clearAccount();
            AnalyticsEntryPoint.get().consentManager().reset();

            Intent intent = new Intent(activity, GetStartedActivity.class);
            // CLEAR_TASK combined with NEW_TASK makes the get-started screen the only one in the
            // task, so Back cannot return to signed-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivityWithAnimation(intent, true);
            activity.finish();
        }
    }

}
