package app.payment.util

import androidx.lifecycle.MutableLiveData

/** The LiveData the view models post their states to. */
open class PlanLiveData<T> : MutableLiveData<T>()
