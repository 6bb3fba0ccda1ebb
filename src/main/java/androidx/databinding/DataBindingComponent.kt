package androidx.databinding

/**
 * What the data-binding compiler generates for an app: the component that hands out instance
 * binding adapters. The layouts here use none.
 */
interface DataBindingComponent
