/*
 * Merged mapper whose only delegate is the app's generated mapper, registered once when the
 * instance is constructed.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by name. It hands every lookup on to the app's own mapper (and,
 * through its dependencies, to the base adapters library's mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zallenor.asuswebstorage.DataBinderMapperImpl());
    }
}
