/*
 * Gives callers the main-thread scheduler from one place, so results can be observed on the main
 * thread through it.
 */
package app.scheduler

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/** The Android main thread, where the view models deliver their results. */
object MainThreadScheduler {
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
}
