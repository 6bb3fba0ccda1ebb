package app.api

import java.io.IOException

/** Thrown by AuthInterceptor when the device has no network, so the call fails with it. */
class NoInternetException : IOException("No internet connection")
