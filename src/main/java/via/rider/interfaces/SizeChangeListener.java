package via.rider.interfaces;

/** Told when a view's size changes. */
public interface SizeChangeListener {
    void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
}
