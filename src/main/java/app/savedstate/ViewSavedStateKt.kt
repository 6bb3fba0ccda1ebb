package app.savedstate

import android.view.View

/**
 * Stores the owner as a view tag; passing null clears it.
 */
public fun View.setSavedStateOwner(stateOwner: AddressBookViewModel?) {
    this.setTag(SavedStateIds.view_tree_saved_state_registry_owner, stateOwner)
}
