package via.smvvm.dimensions;

/**
 * A {@link DimensionsProvider} that is not a {@link via.smvvm.DataBindingView}.
 */
public interface DimensionProvider extends DimensionsProvider {
}
