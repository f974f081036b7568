/*
 * Draws the image as a circle with an optional border: the drawable becomes a bitmap, the bitmap
 * fills a BitmapShader, and circles are painted with that shader. Every image setter and size
 * change stores the bitmap and calls updateShader. updateShader recomputes radii and bounds from
 * the view size and border width, then updateShaderMatrix scales and centers the bitmap the way
 * CENTER_CROP does. The ready and setupPending flags cover setters that the superclass constructor
 * may call before init runs: those calls are deferred and replayed once init marks the view ready.
 */
package via.rider.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import via.rider.AttributeIds;

public class CircleImageView extends AppCompatImageView {

  private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

  private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

  private final RectF imageBounds = new RectF();
  private final RectF viewBounds = new RectF();
  private final Matrix shaderMatrix = new Matrix();
  private final Paint bitmapPaint = new Paint();
  private final Paint borderPaint = new Paint();

  /**
   * Set at a default color (black)
   */
  private int borderColor = Color.BLACK;

  /**
   * Set at a default width (0)
   */
  private int borderWidth = 0;

  /**
   * The radius minus the width of the border.
   */
  private float imageRadius;

  private float borderRadius;
  /**
   * These flags and bitmap have no initializers, so values written while the superclass
   * constructor runs are not reset afterwards.
   */
  private boolean ready;
  private boolean setupPending;

  private BitmapShader shader;
  private Bitmap bitmap;
  private int bitmapWidth;
  private int bitmapHeight;

  public CircleImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleImageView(
          Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray a =
            context.obtainStyledAttributes(
                    attrs,
                    AttributeIds.circleImageView,
                    defStyleAttr,
                    0);
    // Attribute indices in AttributeIds.circleImageView: 1 is the border width and 0 is the border
    // color.
    borderWidth = a.getDimensionPixelSize(
            1, 0);
    borderColor = a.getColor(
            0, Color.BLACK);
    a.recycle();

    init();
  }

  private Bitmap toBitmap(Drawable drawable) {
    if (drawable == null) {
      return null;
    }

    // A BitmapDrawable's own bitmap is used directly instead of being redrawn.
    if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }

    try {
      Bitmap bitmap;

      // A color drawable, or one without an intrinsic size, becomes a 1x1 bitmap. The CLAMP shader
      // then spreads that color over the whole circle.
      if (drawable instanceof ColorDrawable
              || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
        bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
      } else {
        bitmap =
                Bitmap.createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        BITMAP_CONFIG);
      }

      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
    } catch (OutOfMemoryError e) {
      return null;
    }
  }

  private void updateShader() {
    // Calls made before init have no view geometry worth using, so the work is marked pending and
    // replayed in init.
    if (!ready) {
      setupPending = true;
      return;
    }

    if (bitmap == null) {
      return;
    }

    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    bitmapPaint.setAntiAlias(true);
    bitmapPaint.setShader(shader);

    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(borderColor);
    borderPaint.setStrokeWidth(borderWidth);

    bitmapHeight = bitmap.getHeight();
    bitmapWidth = bitmap.getWidth();

    viewBounds.set(0, 0, getWidth(), getHeight());
    // Example: a 100x100 view with a 4 px border gives borderRadius min(96/2, 96/2) = 48.
    // imageBounds is (4,4)-(96,96), which is 92 wide, so imageRadius is 46.
    borderRadius = Math.min((viewBounds.height() - borderWidth) / 2.0f,
            (viewBounds.width() - borderWidth) / 2.0f);
    imageBounds.set(borderWidth, borderWidth, viewBounds.width() - borderWidth,
            viewBounds.height() - borderWidth);
    imageRadius = Math.min(imageBounds.height() / 2.0f, imageBounds.width() / 2.0f);

    updateShaderMatrix();

    invalidate();
  }

  private void updateShaderMatrix() {

    shaderMatrix.set(null);

    float dx;
    float dy;
    float scale;

    // Compares aspect ratios by cross-multiplying, with no division. A bitmap relatively wider
    // than the bounds is scaled to fit the height and cropped at the sides. Example: a 300x100
    // bitmap in 92x92 bounds gives scale 0.92 and a scaled width of 276, so dx = (92 - 276) * 0.5
    // = -92 and the middle third shows.
    if (bitmapWidth * (imageBounds.height()) > imageBounds.width() * bitmapHeight) {
      scale = (imageBounds.height()) / bitmapHeight;
      dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
      dy = 0;
    } else {
      scale = (imageBounds.width()) / bitmapWidth;
      dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
      dx = 0;
    }

    shaderMatrix.setScale(scale, scale);
    // Adding 0.5 and truncating snaps offsets to whole pixels, and the border width shifts the
    // image inside the border.
    shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
    shader.setLocalMatrix(shaderMatrix);
  }

  private void init() {
    // Calls the superclass directly because this class's setScaleType override never passes the
    // value on.
    super.setScaleType(DEFAULT_SCALE_TYPE);
    ready = true;

    // Replays an updateShader call that arrived from the superclass constructor.
    if (setupPending) {
      updateShader();
      setupPending = false;
    }
  }

  public int getBorderColor() {
    return borderColor;
  }

  public int getBorderWidth() {
    return borderWidth;
  }

  @Override
  public ScaleType getScaleType() {
    return DEFAULT_SCALE_TYPE;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // With no drawable, nothing is drawn, not even the border.
    if (getDrawable() == null) {
      return;
    }

    // Integer division centers the circle on a whole pixel; a 101 px wide view centers at 50.
    canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, bitmapPaint);
    if (borderWidth != 0) {
      // The stroke is centered 2 px inside borderRadius, so with a 4 px border it spans radii 44
      // to 48.
      canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius - 2.0f, borderPaint);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    updateShader();
  }

  public void setBorderColor(int borderColor) {
    if (borderColor == this.borderColor) {
      return;
    }

    this.borderColor = borderColor;
    // A color change needs only a repaint, while a width change alters geometry and goes through
    // updateShader.
    borderPaint.setColor(borderColor);
    invalidate();
  }

  public void setBorderWidth(int borderWidth) {
    if (borderWidth == this.borderWidth) {
      return;
    }

    this.borderWidth = borderWidth;
    updateShader();
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    super.setImageBitmap(bitmap);
    this.bitmap = bitmap;
    updateShader();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    this.bitmap = toBitmap(drawable);
    updateShader();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    // The superclass has already built the drawable from the resource, so it is read back and
    // converted.
    this.bitmap = toBitmap(getDrawable());
    updateShader();
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    this.bitmap = toBitmap(getDrawable());
    updateShader();
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    // CENTER_CROP is accepted without any action, since init already set it; any other type
    // throws.
    if (scaleType != DEFAULT_SCALE_TYPE) {
      throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
    }
  }
}
