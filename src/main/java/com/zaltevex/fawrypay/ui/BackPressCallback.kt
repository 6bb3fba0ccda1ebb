/*
 * Back-press callback whose handler does nothing, so back is swallowed.
 */
package com.zaltevex.fawrypay.ui

import androidx.activity.OnBackPressedCallback

internal class BackPressCallback(enabled: Boolean) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
        //Preventing back pressed
    }
}
