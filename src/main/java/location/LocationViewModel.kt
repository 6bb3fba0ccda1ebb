package location

import androidx.lifecycle.ViewModel

/** The delivery-location screen's view model; the screen keeps no state in it yet. */
class LocationViewModel : ViewModel()
