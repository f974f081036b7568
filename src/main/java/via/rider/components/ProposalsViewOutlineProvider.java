/*
 * Outline provider giving a view rounded corners of the default view radius on the top edge, the
 * bottom edge or all four, chosen by the RoundedArea passed in.
 */
package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import hinwech.neumunster.R;

import via.rider.ViaRiderApplication;

public class ProposalsViewOutlineProvider extends ViewOutlineProvider {

    /**
     * Read once per provider from the application's resources, so the application instance must
     * exist when it is built.
     */
    private int radius = ViaRiderApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.view_default_radius);
    private RoundedArea area;

    public ProposalsViewOutlineProvider(RoundedArea area) {
        this.area = area;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // The outline is extended past the edge that must stay square, so only the other edge shows rounded corners
        int topOffset;
        int bottomOffset;
        switch (area) {
            case TOP:
                topOffset = 0;
                bottomOffset = radius;
                break;
            case BOTTOM:
                topOffset = radius;
                bottomOffset = 0;
                break;
            default:
                topOffset = 0;
                bottomOffset = 0;
                break;
        }
        // E.g. with radius 16 and height 100, TOP spans 0 to 116 so the lower corners fall outside
        // the view, BOTTOM spans -16 to 100, and DEFAULT rounds all four.
        outline.setRoundRect(0, 0 - topOffset, view.getWidth(), view.getHeight() + bottomOffset, radius);
    }

    public enum RoundedArea {
        TOP,
        BOTTOM,
        DEFAULT
    }
}
