package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

public class SavedStateController private constructor(private val owner: AddressBookViewModel) {
    public val savedStateRegistry: SavedStateRegistry = SavedStateRegistry()

    public fun performAttach() {
        val lifecycle: Lifecycle = owner.getLifecycle()
        // Attaching is allowed only while the lifecycle is still INITIALIZED, so a late or
        // repeated performAttach throws.
        check(lifecycle.currentState == Lifecycle.State.INITIALIZED) { "Restarter must be created only during owner's initialization stage" }
        lifecycle.a(Recreator(owner))
        savedStateRegistry.e(lifecycle)
        attachedToLifecycle = true
    }

    public fun performRestore(savedState: Bundle?) {

        // Restoring attaches first if that has not happened yet, so callers may skip
        // performAttach.
        if (!attachedToLifecycle) {
            performAttach()
        }
        val lifecycle: Lifecycle = owner.getLifecycle()
        // Restoring is rejected once the owner has reached STARTED or any later state.
        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) { "performRestore cannot be called when owner is ${lifecycle.currentState}" }
        savedStateRegistry.f(savedState)
    }

    public fun performSave(outBundle: Bundle) {
        savedStateRegistry.g(outBundle)
    }

    private var attachedToLifecycle: Boolean = false

    public companion object {
        @JvmStatic
        public fun create(owner: AddressBookViewModel): SavedStateController {
            return SavedStateController(owner)
        }
    }
}
