package app.api

import java.io.IOException

/** A call the back end answered with an error code. */
class ApiException(val code: Int, message: String) : IOException(message)
