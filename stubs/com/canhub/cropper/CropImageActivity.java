// Stand-in for the CanHub Android-Image-Cropper 3.x API (com.canhub.cropper), which Maven Central doesn't serve.
// Crops the image at CROP_IMAGE_EXTRA_SOURCE, upright per its EXIF orientation, to the centred largest rectangle of
// the aspect ratio asked (the whole image when none is asked), writes it as a JPEG to the cache directory and
// returns its Uri with RESULT_OK, or the error with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. Decoding is sampled
// down to at most MAX_SIDE pixels a side.
package com.canhub.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This stub crops at once on a background thread and shows no crop screen, so the user cannot move
 * or resize the crop window. The library's activity shows a crop view for the user to adjust
 * before it returns.
 */
public class CropImageActivity extends Activity {
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        int[] aspectRatio = getIntent().getIntArrayExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_RATIO);
        new Thread(() -> {
            Intent result = new Intent();
            int resultCode;
            try {
                result.setData(crop(source, aspectRatio));
                resultCode = RESULT_OK;
            } catch (Exception e) {
                result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, e);
                resultCode = CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE;
            }
            int code = resultCode;
            runOnUiThread(() -> {
                setResult(code, result);
                finish();
            });
        }, "CropImage").start();
    }

    private Uri crop(Uri source, int[] aspectRatio) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Failed to decode image: " + source);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Failed to decode image: " + source);
        }
        int rotation;
        try (InputStream in = open(source)) {
            rotation = new ExifInterface(in).getRotationDegrees();
        } catch (IOException e) {
            rotation = 0;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        int width = rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        int height = rotation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        int cropWidth = width, cropHeight = height;
        if (aspectRatio != null) {
            if ((long) width * aspectRatio[1] > (long) height * aspectRatio[0]) {
                cropWidth = (int) ((long) height * aspectRatio[0] / aspectRatio[1]);
            } else {
                cropHeight = (int) ((long) width * aspectRatio[1] / aspectRatio[0]);
            }
        }
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Bitmap cropped = Bitmap.createBitmap(upright, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private InputStream open(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        return in;
    }
}
