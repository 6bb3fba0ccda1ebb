/*
 * Holds one editable text value, empty at start; open for subclassing.
 */
package app.merchant

import androidx.lifecycle.ViewModel

open class InputViewModel : ViewModel() {
    var text: String = ""
}
