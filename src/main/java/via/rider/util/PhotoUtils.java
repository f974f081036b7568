/*
 * Builds and launches intents to pick a gallery image, take a camera photo into a new app-private
 * file, or crop an image to a square. It also resolves a content URI to a file path and copies a
 * view into a bitmap. Callers own launching through IntentLauncher and match results by the
 * request codes 10, 11 and 203.
 */
package via.rider.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.canhub.cropper.CropImage;

import hinwech.neumunster.R;

import java.io.File;
import java.io.IOException;

import via.rider.ViaRiderApplication;

public class PhotoUtils {

    /**
     * The int passed to launch is the request code used to match the result, and every
     * launcher-taking method skips launching when the launcher is null.
     */
    public interface IntentLauncher {
        void launch(Intent intent, int resultCode);
    }

    /**
     * Loads crop screen for selected image.
     *
     * @param activity The activity to be used for the intent
     * @param imageUri Uri of the image to crop
     */
    public static void cropImage(Activity activity, Uri imageUri, IntentLauncher launcher) {
        if (imageUri == null) return;
        // The fixed 1:1 aspect ratio forces a square crop.
        Intent cropIntent = CropImage.activity(imageUri)
                .setFixAspectRatio(true)
                .setAspectRatio(1, 1)
                .getIntent(activity);
        if (launcher != null) {
            launcher.launch(cropIntent, 203);
        }
    }

    public static void pickImage(Activity activity, IntentLauncher launcher) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (launcher != null) {
            launcher.launch(galleryIntent, 10);
        }
    }

    private static File createImageFile(Context context) throws IOException {
        // The photo_name format string receives the current milliseconds as its prefix, and
        // createTempFile then adds random digits and ".jpg" in the app files directory.
        String timeStamp = String.format(context.getString(R.string.photo_name), System.currentTimeMillis());
        File fileDir = ViaRiderApplication.getInstance().getFilesDir();
        return File.createTempFile(timeStamp, ".jpg", fileDir);
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        MimeTypeMap.getSingleton();
        return type;
    }

    @Nullable
    public static String getFilePath(Context context, Uri contentUri) {
        if (contentUri == null)
            return null;
        String result;
        String[] proj = {MediaStore.Images.Media.DATA};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(contentUri, proj, null, null, null);
        // When the query gives no row or no usable DATA column, the URI's own path is used
        // instead.
        if (cursor == null || !cursor.moveToFirst()) result = contentUri.getPath();
        else {
            int column_index = cursor.getColumnIndex(proj[0]);
            if (column_index >= 0 && !TextUtils.isEmpty(cursor.getString(column_index))) {
                result = cursor.getString(column_index);
            } else result = contentUri.getPath();
        }
        // The cursor is closed on every path once the value has been read.
        if (cursor != null) cursor.close();
        // Only video paths are returned as found: "clip.mp4" maps to video/mp4 and is returned,
        // while "a.jpg" maps to image/jpeg, so the decoded content URI string is returned.
        if (!TextUtils.isEmpty(result)) {
            String mimeType = getMimeType(result);
            if (mimeType != null && mimeType.contains("video"))
                return result;
            else
                return Uri.decode(contentUri.toString());
        }
        // This is reached only when no path was found, giving null or an empty string.
        return result;
    }

    public static Uri getPhotoUri(Context context) {
        Uri uri = null;
        try {
            File imageFile = createImageFile(context);
            imageFile.mkdirs();
            // The authority string has to match the FileProvider the app declares, otherwise
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(context, "hinwech.neumunster.fileprovider", imageFile);
        } catch (IOException pE) {
            pE.printStackTrace();
        }
        // Null means the file could not be created, and captureImage then keeps the caller's
        // current value.
        return uri;
    }

    /**
     * Sends parent activity intent to use default camera app to take a photo and return result
     * to parent activity
     *
     * @param context      The context to be used to access resources
     * @param currentValue the current uri to be returned in case photo is not captured
     * @return returns uri where photo will be stored, and returns current value in case of any issue
     */
    public static Uri captureImage(Activity context, Uri currentValue, IntentLauncher launcher) {
        // Without mounted external storage no intent is sent and the current value comes back.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Uri photoUri = getPhotoUri(context);
            if (photoUri == null) return currentValue;
            Intent resultPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The grants let the camera app write the photo into the app's FileProvider URI.
            resultPictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            resultPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            if (launcher != null) {
                launcher.launch(resultPictureIntent, 11);
            }
            // The new URI is returned even when no launcher was given.
            return photoUri;
        } else {
            return currentValue;
        }
    }

    public static Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        view.buildDrawingCache();
        if (view.getDrawingCache() == null) return null;
        // The bitmap is copied before the cache is destroyed, so it stays valid afterwards.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return bitmap;
    }
}
