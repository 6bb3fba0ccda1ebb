/* Stand-in for play-services-tasks' Task (see Location.kt): an already finished task whose listeners run on the main thread. */
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

/**
 * Each Task here is created already finished through the internal of or failed, unlike the
 * library, whose Tasks.forResult and Tasks.forException build completed tasks.
 */
fun interface OnSuccessListener<T> { fun onSuccess(result: T) }
fun interface OnFailureListener { fun onFailure(e: Exception) }

class Task<T> private constructor(private val result: T?, private val error: Exception?) {
    private val main = Handler(Looper.getMainLooper())

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in T>) = apply { if (error == null) main.post { listener.onSuccess(result as T) } }
    fun addOnFailureListener(listener: OnFailureListener) = apply { error?.let { main.post { listener.onFailure(it) } } }

    internal companion object {
        fun <T> of(result: T) = Task(result, null)
        fun <T> failed(error: Exception) = Task<T>(null, error)
    }
}
