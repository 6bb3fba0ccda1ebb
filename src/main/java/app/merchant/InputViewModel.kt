package app.merchant

import androidx.lifecycle.k0_2

/**
 * Starts empty. Subclasses share this one text field.
 */
open class InputViewModel : k0_2() {
    var text: String = ""
}
