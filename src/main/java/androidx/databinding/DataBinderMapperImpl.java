package androidx.databinding;

/**
 * Normally generated for the app by the data-binding compiler: the mapper DataBindingUtil creates,
 * merging the app's mapper with those it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new via.rider.DataBinderMapperImpl());
    }
}
