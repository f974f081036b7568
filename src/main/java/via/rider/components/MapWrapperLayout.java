/*
 * Frame layout wrapping a Google map that tracks the marker whose info window is open and computes
 * that window's screen rectangle from the map projection. The rectangle serves two paths:
 * dispatchTouchEvent swallows a down press on it unless the window is marked clickable, and
 * updateTalkBack moves an accessibility view over it carrying the window's text. setMap must come
 * first, since both paths need the map; setSelectedInfoWindow then supplies the marker and view
 * and refreshes the accessibility overlay.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.Marker;

import hinwech.neumunster.R;

import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;

public class MapWrapperLayout extends FrameLayout {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(MapWrapperLayout.class);

    /**
     * Vertical gap in pixels between the marker's screen point and the bottom of the info window,
     * supplied through setMap.
     */
    private int infoWindowOffsetY;

    private GoogleMap map;

    private View infoWindow;
    private Marker selectedMarker;

    private final int markerWidth = getResources().getDimensionPixelOffset(R.dimen.marker_width);
    private final int markerHeight = getResources().getDimensionPixelOffset(R.dimen.marker_height);

    private View talkBackView;

    /**
     * Last measured size of the info window, refreshed on each rect computation; zero in either
     * dimension means not measured yet.
     */
    private int infoWindowWidth = 0;
    private int infoWindowHeight = 0;
    private boolean infoWindowClickable;
    /**
     * Set once the accessibility view has been shown and sized for the current info window, so
     * later updates only move it and refresh its text.
     */
    private boolean talkBackShown = false;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns null for a null marker and an empty rect while no map is set; otherwise a
     * marker-sized box centred on the marker's screen point, e.g. point (300,400) with a 40 by 60
     * marker gives (280,370,320,430).
     */
    @Nullable
    public Rect getMarkerRect(Marker marker) {
        if (marker == null)
            return null;

        Rect markerRect = new Rect();

        // Make sure we already have the map.
        if (map != null) {
            Projection proj = map.getProjection();

            Point markerPoint = proj.toScreenLocation(marker.getPosition());

            markerRect.set(markerPoint.x - markerWidth / 2, markerPoint.y - markerHeight / 2, markerPoint.x + markerWidth / 2, markerPoint.y + markerHeight / 2);
        }

        return markerRect;
    }

    public void hideTalkBackView() {
        if (talkBackView != null) {
            talkBackView.setVisibility(GONE);
        }
    }

    public interface InfoWindowTouchListener {

    }

    public void setMap(GoogleMap map, int infoWindowOffsetY) {
        this.map = map;
        this.infoWindowOffsetY = infoWindowOffsetY;
        // The overlay is looked up once here; hideTalkBackView and updateTalkBack leave it alone
        // while it is null.
        talkBackView = findViewById(R.id.infoWindowTalkBack);
    }

    public void setSelectedInfoWindow(Marker selectedMarker, View infoWindow) {
        // A different info window view means the overlay must be shown and sized again on the next
        // update.
        if (infoWindow != this.infoWindow) {
            talkBackShown = false;
        }

        this.selectedMarker = selectedMarker;
        this.infoWindow = infoWindow;

        updateTalkBack();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isInfoWindowTouched = false;

        // Only ACTION_DOWN is tested; later events of the same gesture pass through super as
        // usual.
        if (selectedMarker != null && selectedMarker.isInfoWindowShown() && map != null && infoWindow != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            Rect infoWindowRect = getInfoWindowRect();

            if (infoWindowRect.contains(x, y)) {
                isInfoWindowTouched = true;
            }
        }
        if (infoWindowClickable) {
            return super.dispatchTouchEvent(ev);
        } else {
            // Because of short-circuiting, a down press inside the window returns true without
            // calling super, so the map underneath never receives it.
            return isInfoWindowTouched || super.dispatchTouchEvent(ev);
        }
    }

    public void updateTalkBack() {
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            // The overlay is skipped for the bubble_do_eta view and also needs a non-empty tvText
            // below.
            if (selectedMarker != null && selectedMarker.isInfoWindowShown() && map != null && infoWindow != null && infoWindow.getId() != R.id.bubble_do_eta) {
                Rect infoWindowRect = getInfoWindowRect();

                TextView prefixView = infoWindow.findViewById(R.id.tvPrefixText);
                TextView textView = infoWindow.findViewById(R.id.tvText);

                if (talkBackView != null && textView != null && !TextUtils.isEmpty(textView.getText())) {
                    // Sizing and focus setup happen once per info window; position and description
                    // are refreshed on every call so the overlay follows the map.
                    if (!talkBackShown) {

                        talkBackShown = true;

                        talkBackView.setVisibility(VISIBLE);

                        talkBackView.setFocusableInTouchMode(true);

                        talkBackView.getLayoutParams().width = infoWindowRect.width();
                        talkBackView.getLayoutParams().height = infoWindowRect.height();
                        talkBackView.requestLayout();
                    }

                    String text = textView.getText().toString();

                    if (prefixView != null && !TextUtils.isEmpty(prefixView.getText())) {
                        // Prefix and text are joined with one space, e.g. "Pickup" and "in 5 min"
                        // are read as "Pickup in 5 min".
                        text = prefixView.getText().toString() + " " + text;
                    }
                    talkBackView.setContentDescription(text);

                    talkBackView.setX(infoWindowRect.left);
                    talkBackView.setY(infoWindowRect.top);
                }
            }
        }
    }

    /**
     * Same null and empty-rect rules as getMarkerRect; the rect is centred horizontally on the
     * marker and ends infoWindowOffsetY above it, e.g. marker (500,800), a 200 by 100 window and
     * offset 40 give (400,660,600,760).
     */
    @Nullable
    public Rect getInfoWindowRect() {
        if (selectedMarker == null)
            return null;

        Rect infoWindowRect = new Rect();

        // Make sure we already have the map.
        if (map != null) {
            Projection proj = map.getProjection();

            Point markerPoint = proj.toScreenLocation(selectedMarker.getPosition());

            // Measured with unspecified specs each time; when the size differs from the cached one,
            // resetting talkBackShown makes the overlay take the newly measured size.
            infoWindow.measure(0, 0);
            if (infoWindow.getMeasuredWidth() != infoWindowWidth || infoWindow.getMeasuredHeight() != infoWindowHeight) {
                talkBackShown = false;
                infoWindowWidth = infoWindow.getMeasuredWidth();
                infoWindowHeight = infoWindow.getMeasuredHeight();
            }

            int left = markerPoint.x - infoWindowWidth / 2;
            int top = markerPoint.y - infoWindowHeight - infoWindowOffsetY;
            int right = markerPoint.x + infoWindowWidth / 2;
            int bottom = markerPoint.y - infoWindowOffsetY;

            infoWindowRect.set(left, top, right, bottom);
        }
        return infoWindowRect;
    }

    public void setInfoWindowTouchistener(InfoWindowTouchListener infoWindowTouchistener) {
    }

    /**
     * When true, touches on the info window always reach the children instead of being consumed.
     */
    public void setInfoWindowClickable(boolean infoWindowClickable) {
        this.infoWindowClickable = infoWindowClickable;
    }
}
