/*
 * Models an address label as a Serializable id and code pair, bound to the JSON keys "id" and
 * "code" by Gson's SerializedName, imported as c_2.
 */
package app.model

import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

class AddressLabel : Serializable {
    @c_2("id")
    private var identifier: String? = null

    @c_2("code")
    var code: String? = null

    constructor()

    constructor(id: String, code: String) : this() {
        this.identifier = id
        this.code = code
    }

    companion object {
        val homeLabel: String
            get() = LABEL_HOME
        val workLabel: String
            get() = LABEL_WORK
        val otherLabel: String
            get() = LABEL_OTHER

        private const val LABEL_HOME = "HOME"
        private const val LABEL_WORK = "WORK"
        private const val LABEL_OTHER = "OTHER"
    }
}
