// Stand-in for the CanHub Android-Image-Cropper 3.x API (com.canhub.cropper), which Maven Central doesn't serve:
// the crop result (the crop view itself is not used; CropImageActivity crops without one).
package com.canhub.cropper;

import android.net.Uri;

public final class CropImageView {
    private CropImageView() {}

    public static class CropResult {
        private final Uri uriContent;
        private final Exception error;

        public CropResult(Uri uriContent, Exception error) {
            this.uriContent = uriContent;
            this.error = error;
        }

        public Uri getUriContent() {
            return uriContent;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }
}
