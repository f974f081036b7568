package via.smvvm.dimensions;

import java.util.List;

/**
 * A view that covers part of the map and reports how much, as {@link Dimension}s.
 */
public interface DimensionsProvider {
    List getDimensions();
}
