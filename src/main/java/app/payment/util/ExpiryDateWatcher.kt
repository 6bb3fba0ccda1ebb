/*
 * Formats card-expiry input into month/year text while the user types. beforeTextChanged records
 * the old length, onTextChanged clears any error, and afterTextChanged rewrites the text and then
 * reports it to the listener. Rewriting zero-pads a single month digit and inserts the slash. A
 * deletion is detected by comparing that stored length with the new one, so the slash is not
 * re-added while the user erases.
 */
package app.payment.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.payment3.PaymentMethodAdapter

class ExpiryDateWatcher(val editText: EditText?, private val listener: PaymentMethodAdapter.CardTextListener?) : TextWatcher {
    private var previousLength = 0

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        previousLength = editText!!.text.length
    }

    /**
     * A non-digit counts as 0 and passes. Among digits only 0 and 1 pass, so '3' fails and becomes
     * '03/'.
     */
    private fun isValidMonthDigit(character: Char): Boolean {
        val digit = if (Character.isDigit(character)) {
            character.toString().toInt()
        } else {
            0
        }
        return digit <= 1
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        editText!!.error = null
    }

    override fun afterTextChanged(s: Editable) {
        val currentLength = editText!!.text.length
        val isBackspaceDeleting = previousLength > currentLength

        // While deleting with a slash still present, no formatting is done. For example, '12/3' to
        // '12/' is only reported. Once the slash is gone, '12' is left as it is, because the
        // length-2 case below skips deletions.
        if (isBackspaceDeleting && s.toString().contains(separator)) {
            listener?.onTextEntered(s.toString())
            return
        }

        when {
            // For example, typing 'a' gives '01/'.
            s.length == 1 && !s[0].toString().containsDigit() -> {
                // First character is not a number, add '01/' prefix
                editText!!.setText("$monthPrefix$separator")
            }
            s.length == 1 && !isValidMonthDigit(s[0]) -> {
                // Add '0' prefix for invalid month format
                editText!!.setText("$zeroPrefix${s[0].toString()}$separator")
            }
            // For example, '1/' becomes '01/'.
            s.length == 2 && s[s.length - 1].toString() == separator -> {
                // Add '0' prefix when separator is detected in the second position
                editText!!.setText("$zeroPrefix$s")
            }
            // For example, typing '12' gives '12/'.
            !isBackspaceDeleting && s.length == 2 && s[s.length - 1].toString() != separator -> {
                editText!!.setText(editText!!.text.toString() + separator)
            }
            // For example, '123' without a slash becomes '12/3'.
            s.length == 3 && s[s.length - 1].toString() != separator && !isBackspaceDeleting -> {
                s.insert(2, separator)
                editText!!.setText(s.toString())
            }
            s.length > 3 && !isValidMonthDigit(s[0]) -> {
                // Add '0' prefix for invalid month format when length exceeds 3
                editText!!.setText("$zeroPrefix$s")
            }
        }

        // The caret jumps to the end only while typing, so a deletion leaves it where the user
        // placed it.
        if (!isBackspaceDeleting) {
            editText!!.setSelection(editText!!.text.toString().length)
        }

        listener?.onTextEntered(s.toString())
    }

    private fun String.containsDigit(): Boolean {
        return matches(".*\\d.*".toRegex())
    }
    private val zeroPrefix = "0"
    private val monthPrefix = "01"
    private val separator = "/"
}
