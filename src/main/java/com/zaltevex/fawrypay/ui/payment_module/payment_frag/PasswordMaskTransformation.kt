/*
 * Wraps the field's text in MaskedCharSequence so each character shows as an asterisk; null text
 * throws.
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import android.text.method.PasswordTransformationMethod
import android.view.View

internal class PasswordMaskTransformation :PasswordTransformationMethod() {

    override fun getTransformation(source: CharSequence?, view: View?): CharSequence {
        return MaskedCharSequence(source!!)
    }
}
