/*
 * A record of how many pixels a source view covers on the top or bottom edge of the map, plus an
 * offset; source and type are fixed, while value and offset can change after creation.
 */
package via.smvvm.dimensions;

import androidx.annotation.NonNull;

/**
 * How much of one edge of the map a view (the source) covers, in pixels, plus an offset.
 */
public class Dimension {
    private final Class<?> source;
    private final DimensionType type;
    private int value;
    private int offset;

    public Dimension(Class<?> source, DimensionType type, int value, int offset) {
        this.source = source;
        this.type = type;
        this.value = value;
        this.offset = offset;
    }

    public Class<?> getSource() {
        return source;
    }

    public DimensionType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @NonNull
    @Override
    public String toString() {
        // Reads like "Sheet BOTTOM=120+8"; the offset part is left out when it is 0, and a null
        // source prints as "null".
        return (source == null ? null : source.getSimpleName()) + " " + type + "=" + value + (offset != 0 ? "+" + offset : "");
    }
}
