/*
 * A selectable list choice. Only isSelected can change after construction.
 */
package app.model

import java.io.Serializable

data class PickerModel(
    val id: Int? = null, 
    val name: String? = null,
    var isSelected: Boolean = false
): Serializable
