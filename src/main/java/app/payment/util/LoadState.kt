package app.payment.util

/** The state of a load that a Resource carries. */
enum class LoadState { LOADING, SUCCESS, ERROR, COMPLETED }
