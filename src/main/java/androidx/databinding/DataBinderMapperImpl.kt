/*
 * MergedDataBinderMapper asks each added mapper in turn, so the library's layouts resolve through
 * the one added in init.
 */
package androidx.databinding

/**
 * What the data-binding compiler generates for an app: the mapper that DataBindingUtil loads,
 * registering the library's own DataBinderMapperImpl.
 */
class DataBinderMapperImpl : MergedDataBinderMapper() {
    init {
        addMapper(com.zaltevex.fawrypay.DataBinderMapperImpl())
    }
}
