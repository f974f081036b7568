/*
 * Lets a sign-up or profile screen set, replace or remove the rider's avatar photo. Tapping the
 * avatar asks for camera permission and then opens a dialog with camera, gallery and, when a photo
 * exists, remove options. Every photo intent goes through launchIntent. onActivityResult passes a
 * picked or captured image to cropping, and the crop result is loaded into the avatar with Glide,
 * tracked, and stored in userPhotoRepository for an authenticated ProfileActivity.
 * selectedPhotoUri and shownPhotoUri work as a pair: a cancelled result puts the shown Uri back,
 * and the selected Uri survives recreation through the saved state. Contact fields can also be
 * made read-only, so that touching them opens a contact support alert.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;

import java.util.HashMap;
import java.util.Set;

import hinwech.neumunster.R;
import kotlin.Unit;

import via.analytics.events.EventType;
import via.rider.ViaRiderApplication;
import via.rider.analytics.legacy.LegacyAnalyticsEvent;
import via.rider.analytics.logs.account.AccountScreenContactSupportImpressionAnalyticsEvent;
import via.rider.analytics.logs.authentication.PhotoClickAnalyticsEvent;
import via.rider.components.ButtonClickListener;
import via.rider.components.CircleImageView;
import via.rider.components.DismissableDialog;
import via.rider.design_system.ui.PlexInputFieldView;
import via.rider.dialog.PhotoOptionsDialog;
import via.rider.features.user_engagement.analytics.di.AnalyticsEntryPoint;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.SerializableUserPhoto;
import via.rider.util.DialogUtils;
import via.rider.util.MapIconUtil;
import via.rider.util.PermissionUtilsKt;
import via.rider.util.PhotoUtils;
import via.rider.util.ViaPermission;

public abstract class BaseUserPhotoActivity
        extends BaseSignupActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseUserPhotoActivity.class);

    /**
     * Assigned only in setupAvatar, so a subclass must call setupAvatar before any photo can be
     * loaded or removed.
     */
    protected CircleImageView avatarView;

    /**
     * Uri of the photo picked, captured or cropped by the user.
     */
    protected Uri selectedPhotoUri;
    /**
     * Uri of the photo last shown in the avatar, restored when a later pick, capture or crop is
     * cancelled.
     */
    private Uri shownPhotoUri;
    /**
     * True while setupAvatar reloads a Uri restored after recreation, which was already tracked
     * and stored.
     */
    private boolean restoringPhoto;
    /**
     * Recomputed each time the options dialog opens and set true after a load. It picks the
     * remove-capable options array and the add or update analytics action.
     */
    private boolean hasPhoto;
    /**
     * Starts as the create list from onCreate and is replaced each time the options dialog opens.
     */
    private String[] photoOptions;
    /**
     * Kept so that repeated denials reuse a dialog that is still showing instead of stacking new
     * ones.
     */
    private DismissableDialog permissionDialog;
    /**
     * True while a photo intent started by launchIntent waits for its result.
     */
    private boolean startingActivityForResult;

    /**
     * Passed to PhotoUtils so that camera, gallery and crop intents all start through
     * launchIntent.
     */
    private PhotoUtils.IntentLauncher photoIntentLauncher = this::launchIntent;

    /**
     * Each avatar tap logs and tracks the click before the camera permission request; the options
     * dialog opens only once the permission is granted.
     */
    protected ButtonClickListener photoClickListener = new ButtonClickListener() {
        @Override
        public void onButtonClick(View v) {
            LOGGER.info("onPhotoClick");
            AnalyticsEntryPoint.get().analyticsTracker().track(new PhotoClickAnalyticsEvent());
            permissionRequester.requestPermissions(
                    new ViaPermission[]{ViaPermission.Camera},
                    this::onPermissionGranted,
                    this::onPermissionDenied
            );
        }

        // The Kotlin callback type needs a Unit return, and null is returned because nothing reads
        // it.
        private Unit onPermissionGranted(Set<? extends ViaPermission> permissionsRequest) {
            showPhotoOptionsDialog();
            return null;
        }

        private Unit onPermissionDenied(Set<? extends ViaPermission> permissionsRequest) {
            // A new confirm dialog is created only when none exists or the previous one was
            // dismissed.
            if (permissionDialog == null || !permissionDialog.isShowing())
                permissionDialog = PermissionUtilsKt.showConfirmDialog(
                        BaseUserPhotoActivity.this,
                        getString(R.string.permission_photo_prompt));
            return null;
        }
    };


    /**
     * Called with true after a photo is shown and with false after removal; the base does nothing.
     */
    protected void onPhotoChanged(final boolean hasPhoto) {
        // template method
    }

    /**
     * Gives up silently when no file path can be resolved for selectedPhotoUri, leaving the
     * avatar, hasPhoto and shownPhotoUri unchanged.
     */
    public void loadSelectedPhoto() {

        String filePath = PhotoUtils.getFilePath(this, selectedPhotoUri);
        if (TextUtils.isEmpty(filePath))
            return;

        // hasPhoto still holds its value from before this load, so a first photo is tracked as add
        // and a replacement as update.
        if (!restoringPhoto)
            trackPhotoAction((hasPhoto) ? "update" : "add");

        // Storage is skipped while restoring, because the restored Uri was already stored when
        // first chosen.
        if (!restoringPhoto && this instanceof ProfileActivity && isUserAuthenticatedUseCase.isAuthenticated())
            userPhotoRepository.add(new SerializableUserPhoto(getUserIdUseCase.getRiderId(), filePath));

        // Unlike the stored-photo load in setupAvatar, this request also sets a fallback, so a
        // null path shows the add-user logo.
        RequestBuilder<Drawable> request = Glide.with(ViaRiderApplication.getInstance())
                .load(filePath)
                .placeholder(R.drawable.ic_add_user_logo)
                .fallback(R.drawable.ic_add_user_logo)
                .dontTransform()
                .dontAnimate();

        request.into(avatarView);
        onPhotoChanged(true);
        hasPhoto = true;
        // Recorded as the last shown Uri, which onActivityResult restores when a later pick,
        // capture or crop is cancelled.
        shownPhotoUri = selectedPhotoUri;
    }

    protected void showPhotoOptionsDialog() {
        // An unauthenticated rider looks up the repository with a null id.
        String riderId = (isUserAuthenticatedUseCase.isAuthenticated()) ? getUserIdUseCase.getRiderId() : null;
        SerializableUserPhoto userPhoto = userPhotoRepository.getUserPhotoById(riderId);

        // A stored photo counts only for ProfileActivity; on other screens only a Uri chosen in
        // this session counts. For example, a sign-up screen with nothing picked gets the create
        // options.
        hasPhoto = ((this instanceof ProfileActivity) && userPhoto != null && !TextUtils.isEmpty(userPhoto.getPath()))
                || selectedPhotoUri != null;
        if (hasPhoto)
            photoOptions = getResources().getStringArray(R.array.photo_options_delete);
        else
            photoOptions = getResources().getStringArray(R.array.photo_options_create);
        DialogUtils.showPhotoOptions(this, new PhotoOptionsDialog.OptionListener() {
            @Override
            public void onRemoveClick() {
                removePhoto();
                trackPhotoAction("remove");
            }

            @Override
            public void onCameraClick() {
                // The Uri returned for the capture replaces selectedPhotoUri before the camera
                // result arrives, which is why a cancel has to restore shownPhotoUri.
                selectedPhotoUri = PhotoUtils.captureImage(BaseUserPhotoActivity.this, selectedPhotoUri, photoIntentLauncher);
            }

            @Override
            public void onGalleryClick() {
                // The picked image's Uri comes back in the result data under request code 10.
                PhotoUtils.pickImage(BaseUserPhotoActivity.this, photoIntentLauncher);
            }
        }, photoOptions);
    }

    /**
     * Both Uris are cleared so that a later cancelled result restores to no photo. hasPhoto is
     * left as it is, because the next dialog opening recomputes it.
     */
    private void removePhoto() {

        selectedPhotoUri = null;
        shownPhotoUri = null;
        if (this instanceof ProfileActivity && isUserAuthenticatedUseCase.isAuthenticated())
            userPhotoRepository.deletePhoto(getUserIdUseCase.getRiderId());

        avatarView.setImageResource(com.canhub.cropper.R.drawable.profile_default_avatar);
        onPhotoChanged(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every result, including cancelled ones, to end the wait that launchIntent
        // started.
        startingActivityForResult = false;

        // A crop error is passed to handleCropResult. Any other non-OK result, including a
        // cancelled pick, capture or crop, restores the Uri of the photo shown.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10: // image picked from the gallery
                    // Without a returned Uri, nothing is cropped and selectedPhotoUri keeps its
                    // earlier value.
                    if (data == null || data.getData() == null)
                        return;

                    selectedPhotoUri = data.getData();
                    cropSelectedPhoto();
                    break;
                case 11: // image captured by the camera
                    // No result data is read here, because the capture target Uri was already
                    // stored in selectedPhotoUri when the camera was launched.
                    cropSelectedPhoto();
                    break;
                case 203: // crop activity result
                    handleCropResult(resultCode, data);
                    break;
            }
        } else if (requestCode == 203 && resultCode == 204) {
            handleCropResult(resultCode, data);
        } else {
            // Example: the avatar shows A, the camera sets selectedPhotoUri to B, and the rider
            // cancels, so selectedPhotoUri returns to A before it is saved or checked again.
            selectedPhotoUri = shownPhotoUri;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoOptions = getResources().getStringArray(R.array.photo_options_create);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Without a selected Uri the key is left out, so setupAvatar skips the restore.
        if (selectedPhotoUri != null)
            outState.putString("selected_image", selectedPhotoUri.toString());

    }

    /**
     * The field is made non-clickable, but TalkBack announces it with a button role and as
     * disabled. Titles turn grey and arrows become info icons. Plex fields become read-only with a
     * click callback, and other views get a touch listener; both paths open the contact support
     * alert.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void setupContactField(final View containerView, String contactTitle) {
        containerView.setClickable(false);
        ViewCompat.setAccessibilityDelegate(containerView, new AccessibilityDelegateCompat() {
            // for talkback
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                String buttonRoleDescription = getResources().getString(R.string.talkback_role_button);
                info.setRoleDescription(buttonRoleDescription);
                info.setEnabled(false);
            }
        });

        @ColorInt int colorId = ContextCompat.getColor(this, R.color.accessible_grey);
        applyTextColor(containerView, colorId);
        setArrowIcons(containerView);

        if (containerView instanceof PlexInputFieldView) {
            PlexInputFieldView contactPlex = (PlexInputFieldView) containerView;
            contactPlex.setReadOnlyField(true);
            contactPlex.setFieldOnClick(() -> onFieldClicked(contactTitle));
        } else {
            // onContactTouch consumes every touch event and acts only on ACTION_UP, so one tap
            // opens one alert.
            containerView.setOnTouchListener((v, event) -> onContactTouch(contactTitle, v, event));
        }
    }

    /**
     * Subclasses call this with the bundle from onCreate. A restored Uri takes priority, and a
     * stored repository photo is loaded only on a fresh start for an authenticated
     * ProfileActivity.
     */
    protected void setupAvatar(Bundle savedInstanceState) {
        avatarView = findViewById(R.id.ivAvatar);
        avatarView.setOnClickListener(photoClickListener);

        String riderId = null;
        if (isUserAuthenticatedUseCase.isAuthenticated())
            riderId = getUserIdUseCase.getRiderId();
        else if (this instanceof ProfileActivity)
            MapIconUtil.logout(this);

        if (savedInstanceState != null) {
            String savedPhotoUri = savedInstanceState.getString("selected_image");
            if (savedPhotoUri != null) {
                selectedPhotoUri = Uri.parse(savedPhotoUri);
                // The flag is raised only around this call, so loadSelectedPhoto skips tracking
                // and storage for a photo that was already handled.
                restoringPhoto = true;
                loadSelectedPhoto();
                restoringPhoto = false;
            }
        } else if (riderId != null && this instanceof ProfileActivity) {
            SerializableUserPhoto userPhoto = userPhotoRepository.getUserPhotoById(riderId);
            if (userPhoto != null && !TextUtils.isEmpty(userPhoto.getPath())) {
                // No fallback is set here; the placeholder shows until the stored file loads.
                RequestBuilder<Drawable> request = Glide.with(ViaRiderApplication.getInstance())
                        .load(userPhoto.getPath())
                        .placeholder(R.drawable.ic_add_user_logo)
                        .dontTransform()
                        .dontAnimate();

                request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's default handling of the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        LOGGER.debug("APPIUM_TEST, set selected");

                        // this is for appium so it can know there is a dynamic photo at the rider
                        avatarView.setSelected(true);
                        // hasPhoto is not set here; the options dialog derives it from the
                        // repository when it opens.
                        onPhotoChanged(true);
                        return false;
                    }
                })
                        .into(avatarView);
            }
        }
    }

    private void cropSelectedPhoto() {
        // A capture result can arrive with no stored Uri; nothing is cropped then.
        if (selectedPhotoUri == null)
            return;

        PhotoUtils.cropImage(this, selectedPhotoUri, photoIntentLauncher);
    }

    /**
     * On 204 the error is shown and selectedPhotoUri stays at the uncropped picked or captured
     * Uri. loadSelectedPhoto then runs for both results, so the uncropped image is the one loaded
     * after an error.
     */
    private void handleCropResult(int resultCode, Intent data) {
        CropImageView.CropResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_OK) {
            selectedPhotoUri = result.getUriContent();
        } else if (resultCode == 204) { // crop error
            Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
        loadSelectedPhoto();
    }

    private void launchIntent(Intent intent, int code) {
        // The previous flag value is saved so that a launch which finds no handling activity can
        // restore it unchanged.
        boolean reported = startingActivityForResult;
        startingActivityForResult = true;
        try {
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException e) {
            startingActivityForResult = reported;
            LOGGER.debug("No Activity found to handle Intent");
        }
    }

    private boolean onContactTouch(String contactTitle, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
            showContactSupportAlert(contactTitle);
        return true;
    }

    /**
     * Sent as the screen attribute of every photo action event.
     */
    protected abstract String getScreenName();

    /**
     * The action is add, update or remove, tracked as a transaction event.
     */
    private void trackPhotoAction(String action) {
        AnalyticsLogger.track(new LegacyAnalyticsEvent("setup_rider_image", EventType.Transaction, new HashMap<String, String>() {{
            put("screen", getScreenName());
            put("action", action);
        }}));
    }

    private void setArrowIcons(View containerView) {
        // Ids missing from the container, or views that are not an ImageView, are skipped, so any
        // subset of the three arrows works.
        int[] arrowIds = {R.id.ivNameArrow, R.id.ivPhoneArrow, R.id.ivEmailArrow};
        for (int arrowId : arrowIds) {
            View arrowView = containerView.findViewById(arrowId);
            if (arrowView instanceof ImageView)
                ((ImageView) arrowView).setImageResource(R.drawable.ic_info);
        }
    }

    private void applyTextColor(View containerView, @ColorInt int colorId) {
        // The same lookup as the arrows: only ids found as a TextView inside the container are
        // recoloured.
        int[] titleIds = {R.id.tvName, R.id.cell_phone, R.id.tvEmail};

        for (int id : titleIds) {
            View view = containerView.findViewById(id);
            if (view instanceof TextView)
                ((TextView) view).setTextColor(colorId);
        }
    }

    private void onFieldClicked(String contactTitle) {
        showContactSupportAlert(contactTitle);
    }

    /**
     * Each alert also tracks a contact support impression with the current rider id.
     */
    private void showContactSupportAlert(String contactTitle) {
        DialogUtils.showAlert(this, contactTitle);
        AnalyticsEntryPoint.get().analyticsTracker().track(new AccountScreenContactSupportImpressionAnalyticsEvent(getUserIdUseCase.getRiderId()));
    }
}
