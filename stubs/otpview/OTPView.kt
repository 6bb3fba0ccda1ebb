/*
 * Stand-in for the OTP entry view of a JitPack-only library (not served here): one field for the
 * six-digit code, read back by getStringFromFields().
 */
package com.zaltevex.fawrypay.ui.payment_module.payment_frag

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class OTPView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    fun getStringFromFields(): String = text.toString()
}
