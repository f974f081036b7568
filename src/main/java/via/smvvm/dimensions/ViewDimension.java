package via.smvvm.dimensions;

/**
 * A dimension reported by a view, with the view's width.
 */
public class ViewDimension extends Dimension {
    private final int width;

    public ViewDimension(Class<?> source, DimensionType type, int value, int width) {
        super(source, type, value, 0);
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
