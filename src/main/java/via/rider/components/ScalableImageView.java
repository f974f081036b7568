/*
 * An image view that reads its scale type from a custom XML attribute and adds two crop modes,
 * FIT_TOP and FIT_BOTTOM, to the standard ones. Those two modes switch to MATRIX scaling and use a
 * matrix that scales the drawable to cover the padded content area. A horizontal and a vertical
 * offset between 0 and 1 choose which part of the drawable stays visible. The matrix is recomputed
 * whenever the size, the drawable, the image resource or the offsets change.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import via.rider.AttributeIds;

public class ScalableImageView extends AppCompatImageView {

    /**
     * Fraction of the surplus drawable width or height that is cropped before the visible part;
     * 0.5 centres the crop.
     */
    private float offsetX = 0.5f;
    private float offsetY = 0.5f;

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyScaleTypeAttribute(attrs);
    }

    /**
     * Picks the scale that makes the drawable cover the content area: a drawable that is
     * relatively wider than the view is matched by height, and any other drawable by width. The
     * scaled sizes are the content area measured in drawable pixels, and the offsets place that
     * window inside the drawable. Example: a 100x200 drawable in a 300x300 area gives scale 3 and
     * a 100x100 window; with offsetY 1 the top is 100, so the lower half is shown.
     */
    private void updateImageMatrix() {
        Matrix matrix = getImageMatrix();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // With no drawable, both sizes stay 0 and the scale falls back to 1 below.
        int drawableWidth = 0;
        int drawableHeight = 0;
        if (getDrawable() != null) {
            drawableWidth = getDrawable().getIntrinsicWidth();
            drawableHeight = getDrawable().getIntrinsicHeight();
        }

        float scale;
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (drawableHeight == 0) ? 1.0f : (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (drawableHeight == 0) ? 1.0f : (float) viewWidth / (float) drawableWidth;
        }
        // A zero-size content area gives a zero scale, which would make the divisions below
        // infinite, so 1 is used instead.
        if (scale == 0) {
            scale = 1.0f;
        }
        float scaledDrawableWidth = viewWidth / scale;
        float scaledDrawableHeight = viewHeight / scale;

        float left = offsetX * (drawableWidth - scaledDrawableWidth);
        float top = offsetY * (drawableHeight - scaledDrawableHeight);

        RectF drawableRect = new RectF(left, top, left + scaledDrawableWidth, top + scaledDrawableHeight);
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);

        // FILL maps the window onto the whole content area; the window has the view's aspect
        // ratio, so the stretch is the same on both axes.
        matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
    }

    private void applyScaleTypeAttribute(AttributeSet attrs) {
        // Reads the first attribute of AttributeIds.scalableImageViewAttrs as a string holding a
        // scale type id, and recycles the array right away.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, AttributeIds.scalableImageViewAttrs, 0, 0);
        String value = a.getString(0);
        a.recycle();

        // Standard types go straight to the superclass; FIT_TOP and FIT_BOTTOM use MATRIX with a
        // fixed offset.
        ScaleType scaleType = ScaleType.getType(value);
        switch (scaleType) {
            case CENTER:
                super.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case CENTER_CROP:
                super.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CENTER_INSIDE:
                super.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case FIT_CENTER:
                super.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case FIT_END:
                super.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case FIT_START:
                super.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case FIT_XY:
                super.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case MATRIX:
                super.setScaleType(ImageView.ScaleType.MATRIX);
                break;
            case FIT_TOP:
                super.setScaleType(ImageView.ScaleType.MATRIX);
                // This runs from the constructor before the view is measured, so onSizeChanged
                // rebuilds the matrix once the real size is known.
                setOffset(0.0f, 0.0f);
                break;
            case FIT_BOTTOM:
                super.setScaleType(ImageView.ScaleType.MATRIX);
                setOffset(0.0f, 1.0f);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the crop offsets and rebuilds the matrix at once.
     */
    public void setOffset(float offsetX, float offsetY) {
        if (this.offsetX < 0 || this.offsetY < 0 || this.offsetX > 1 || this.offsetY > 1) {
            throw new IllegalArgumentException("Offset values must be a float between 0.0 and 1.0");
        }
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateImageMatrix();
    }

    /**
     * Maps the string ids stored in the attribute to scale types; each id is the constant's
     * position written as a decimal string.
     */
    private enum ScaleType {
        CENTER("0"),
        CENTER_CROP("1"),
        CENTER_INSIDE("2"),
        FIT_CENTER("3"),
        FIT_END("4"),
        FIT_START("5"),
        FIT_XY("6"),
        FIT_TOP("7"),
        FIT_BOTTOM("8"),
        MATRIX("9");

        ScaleType(String id) {
            this.id = id;
        }

        private String id;

        /**
         * Checks every constant and keeps the one whose id matches, so a null or unmatched id
         * leaves the FIT_BOTTOM default.
         */
        static ScaleType getType(String id) {
            ScaleType scaleType = FIT_BOTTOM;
            for (ScaleType scaleT : ScaleType.values()) {
                if (scaleT.id.equals(id)) {
                    scaleType = scaleT;
                }
            }
            return scaleType;
        }
    }
}
