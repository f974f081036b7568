package via.smvvm.dimensions;

/**
 * The edge of the map a view covers.
 */
public enum DimensionType {
    TOP,
    BOTTOM
}
