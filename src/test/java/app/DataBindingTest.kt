/*
 * Checks under Robolectric that inflating the add-anonymous-card layout through DataBindingUtil
 * yields its generated binding class.
 */
package app

import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import app.payment.LayoutIds
import bindings.AddAnonymousCardBinding
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataBindingTest {
    @Test
    fun aBoundLayoutGetsItsBindingThroughTheLibrarysMapper() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        // DataBindingUtil returns null when no binding is mapped for the layout, and null fails
        // the is check below.
        val binding = DataBindingUtil.inflate<AddAnonymousCardBinding>(inflater, LayoutIds.activity_add_anonymous_card, null, false)
        assertTrue(binding is AddAnonymousCardBinding)
    }
}
