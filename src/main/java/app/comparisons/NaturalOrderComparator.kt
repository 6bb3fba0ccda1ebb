/*
 * Singleton comparator that uses compareTo; reversed() returns the reverse-order singleton, not a
 * new wrapper.
 */
package app.comparisons

internal object NaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)
    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrderComparator
}
