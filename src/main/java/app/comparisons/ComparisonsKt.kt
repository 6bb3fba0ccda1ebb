/*
 * Compares nullable comparables with nulls first, and hands out one shared natural-order
 * comparator whose reversal is the reverse-order singleton.
 */
package app.comparisons

// null values order before non-null ones
fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int {
    if (a === b) return 0
    if (a == null) return -1
    if (b == null) return 1
    @Suppress("UNCHECKED_CAST")
    return (a as Comparable<Any>).compareTo(b)
}

@Suppress("UNCHECKED_CAST")
fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>
