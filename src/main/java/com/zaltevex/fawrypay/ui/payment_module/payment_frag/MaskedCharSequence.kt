/*
 * Presents the source's length but answers '*' for every index, so the text reads as masked.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

internal class MaskedCharSequence(private var mSource: CharSequence) :CharSequence {

    override val length
        get() = mSource.length

    override fun get(index: Int) = '*'

    override fun subSequence(startIndex: Int, endIndex: Int) = mSource.subSequence(startIndex, endIndex)
}
