/*
 * Outline provider casting a shadow from a rectangle smaller than the view: it covers the given
 * percentages of the view's width and height, is centred horizontally, sits on the view's bottom
 * edge and is moved down by the given offset, so the shadow shows mostly below the view.
 */
package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ShadowOutlineProvider extends ViewOutlineProvider {

    private final int cornerRadius;
    private final int widthPercent;
    private final int heightPercent;
    private final int offsetY;

    /**
     * @param cornerRadius  corner radius of the outline, in pixels
     * @param widthPercent  width of the outline as a percentage of the view's width
     * @param heightPercent height of the outline as a percentage of the view's height
     * @param offsetY       vertical offset of the outline, in pixels (positive moves it down)
     */
    public ShadowOutlineProvider(int cornerRadius, int widthPercent, int heightPercent, int offsetY) {
        this.cornerRadius = cornerRadius;
        this.widthPercent = widthPercent;
        this.heightPercent = heightPercent;
        this.offsetY = offsetY;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int width = view.getWidth() * widthPercent / 100;
        int height = view.getHeight() * heightPercent / 100;
        int left = (view.getWidth() - width) / 2;
        int bottom = view.getHeight() + offsetY;
        outline.setRoundRect(left, bottom - height, left + width, bottom, cornerRadius);
    }
}
