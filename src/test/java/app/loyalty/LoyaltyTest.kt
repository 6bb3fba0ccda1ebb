/*
 * Exercises the loyalty screens through the example merchant app: balances, the paged points
 * history, the voucher history, buying a voucher, refusals, an expired session and going back.
 * Each test opens a screen by button name and polls with idleUntil while replies arrive; the two
 * history tabs are child fragments of the current screen and are read straight from its fragment
 * manager. The customer picks the data: customer 1 has balances and twelve points entries,
 * customer 2 has 600 points, customer 3 has none.
 */
package app.loyalty

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.idleUntil
import app.merchantApp
import app.model.LaunchCustomerModel
import app.model.LoyaltyVouchersHistoryItem
import app.open
import app.payment.PaymentLauncher
import app.payment.ViewIds
import app.screen
import app.voucher.history.VoucherAdapter
import app.voucher.history.VoucherHistoryFragment
import com.zaltevex.fawrypay.ui.loyalty_points.CreateVoucherFragment
import com.zaltevex.fawrypay.ui.loyalty_points.LoyaltyPointsFragment
import dialog.PointsBalanceDialog
import example.ExampleMerchantActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import pointshistory.PointsHistoryFragment

@RunWith(RobolectricTestRunner::class)
class LoyaltyTest {
    /** The example merchant app with one of the stand-in's customers signed in. */
    private fun app(customer: Int = 1, mobile: String = "01012345678", token: String = "customer-$customer-token") =
        merchantApp().apply {
            // The mobile is a parameter here because the voucher tests pair customers 2 and 3 with
            // their own numbers; the token still goes into defaultNote.
            model.launchCustomerModel = LaunchCustomerModel("Customer $customer", mobile, "customer-$customer").apply { defaultNote = token }
        }

    private fun AppCompatActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Throws if the row is not laid out yet, so callers first wait for its view holder.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun theLoyaltyScreenShowsTheBalancesAndPagesThroughBothHistories() {
        val screen = app().open("loyalty_points")
        // Waiting for the points balance ensures the balance reply is bound before the value and
        // cash fields are read.
        idleUntil { screen.text(ViewIds.points_balance) == "1200.0" }
        assertEquals("60.0", screen.text(ViewIds.points_value))
        assertEquals("Cash = 35.5 EGP", screen.text(ViewIds.cash_balance))

        val tabs = screen.screen().childFragmentManager.fragments
        val points = tabs.filterIsInstance<PointsHistoryFragment>().single()
        // The first page of points history holds ten entries.
        idleUntil { points.adapter!!.itemCount == 10 }
        val list = points.requireView().findViewById<RecyclerView>(ViewIds.pointsHistoryRecView)
        // After scrolling to the tenth entry, calling the scroll listener directly with a drag and
        // a one-pixel downward scroll makes the fragment fetch the next page, which adds two
        // entries for twelve.
        list.scrollToPosition(9)
        idleUntil { list.findViewHolderForAdapterPosition(9) != null }
        points.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_DRAGGING)
        points.scrollListener.onScrolled(list, 0, 1)
        idleUntil { points.adapter!!.itemCount == 12 }

        val vouchers = tabs.filterIsInstance<VoucherHistoryFragment>().single()
        idleUntil { vouchers.adapter!!.itemCount == 1 }
        val row = vouchers.requireView().findViewById<RecyclerView>(ViewIds.vouchers_history_rec_view).row(0)
        assertEquals("25.0 EGP off", row.findViewById<TextView>(ViewIds.voucher_amount).text.toString())
        val status = row.findViewById<TextView>(ViewIds.voucher_status_title)
        assertEquals("Used", status.text.toString())
        // A used voucher's status is drawn in green.
        assertEquals(Color.parseColor("#2EB82D"), status.currentTextColor)
    }

    @Test
    fun aVoucherRowShowsTheExpiryOfAnActiveVoucherAfterShowingAUsedOne() {
        // A used and then an active voucher are bound into the same holder, as a recycled row
        // would be, so the active one must show its expiry date again.
        val adapter = VoucherAdapter()
        adapter.differ.submitList(listOf("CONSUMED", "ACTIVE").map {
            LoyaltyVouchersHistoryItem(couponCode = it, creationDate = 1760950400000, couponExpiry = 1790950400000, status = it)
        })
        // A FrameLayout is enough as a parent for the adapter to inflate a row without a
        // RecyclerView.
        val row = adapter.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        adapter.onBindViewHolder(row, 0)
        adapter.onBindViewHolder(row, 1)
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(ViewIds.voucher_expire_date).visibility)
    }

    @Test
    fun createVoucherOpensFromTheLoyaltyScreenAndBackReturnsThere() {
        val screen = app().open("loyalty_points")
        screen.findViewById<View>(ViewIds.input_voucher_button).performClick()
        idleUntil { screen.screen() is CreateVoucherFragment }
        // Back from create voucher must return to the loyalty fragment rather than close the
        // screen.
        screen.onBackPressedDispatcher.onBackPressed()
        idleUntil { screen.screen() is LoyaltyPointsFragment }
    }

    @Test
    fun buyingAVoucherSpendsPointsAndHandsOverItsCode() {
        // Customer 2 starts with 600 points.
        val screen = app(2, "01122334455").open("create_voucher")
        idleUntil { screen.text(ViewIds.tvBalance) == "600.0" }
        val list = screen.findViewById<RecyclerView>(ViewIds.vouchersValuesRecView)
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals("10.0 % off", list.row(1).findViewById<TextView>(ViewIds.voucher_value).text.toString())
        // The second option, 10% off, takes the balance from 600 to 100, so it costs 500 points.
        list.row(1).findViewById<View>(ViewIds.voucher_button).performClick()

        val dialog = idleUntilDialog(screen)
        val code = dialog.requireView().findViewById<TextView>(ViewIds.voucherCode).text.toString()
        assertTrue(code.isNotBlank())
        // Copying must put exactly the shown code on the clipboard.
        dialog.requireView().findViewById<View>(ViewIds.copyCode).performClick()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        idleUntil { screen.text(ViewIds.tvBalance) == "100.0" }
    }

    /**
     * Polls until the balance dialog is a child of the current fragment and has a view; the
     * non-null assertion cannot fail once the loop ends.
     */
    private fun idleUntilDialog(screen: AppCompatActivity): PointsBalanceDialog {
        var dialog: PointsBalanceDialog? = null
        idleUntil {
            dialog = screen.screen().childFragmentManager.fragments.filterIsInstance<PointsBalanceDialog>().firstOrNull()
            dialog?.view != null
        }
        return dialog!!
    }

    @Test
    fun aVoucherCostingMorePointsThanTheCustomerHasIsRefused() {
        // Customer 3 has no points, so even the first option is refused with a toast and the
        // balance stays at 0.0.
        val screen = app(3, "01555555555").open("create_voucher")
        val list = screen.findViewById<RecyclerView>(ViewIds.vouchersValuesRecView)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.row(0).findViewById<View>(ViewIds.voucher_button).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Not enough points") == true }
        idleUntil { screen.text(ViewIds.tvBalance) == "0.0" }
    }

    @Test
    fun anEmptyHistoryShowsItsNoDataText() {
        val screen = app(3, "01555555555").open("loyalty_points")
        val points = screen.screen().childFragmentManager.fragments.filterIsInstance<PointsHistoryFragment>().single()
        // The no-data text shows once the empty reply arrives, and the adapter stays at zero
        // entries.
        idleUntil { points.requireView().findViewById<View>(ViewIds.tvNoData).visibility == View.VISIBLE }
        assertEquals(0, points.adapter!!.itemCount)
    }

    @Test
    fun anExpiredSessionEndsTheLoyaltyScreen() {
        // A token the backend treats as expired finishes the screen with the expiry toast and
        // clears the launcher's current screen.
        val screen = app(token = "expired-token").open("loyalty_points")
        idleUntil { screen.isFinishing }
        assertEquals("Your session has expired", ShadowToast.getTextOfLatestToast())
        assertNull(PaymentLauncher.screen)
    }

    @Test
    fun backFromEachScreenTellsTheMerchant() {
        // Back from the loyalty screen reaches the merchant as a failure, while back from create
        // voucher is only logged; a fresh app per round makes received.last() that round's
        // message.
        for ((button, said) in listOf("loyalty_points" to "onFailure: Cancelled", "create_voucher" to "log: Cancelled")) {
            val app: ExampleMerchantActivity = app()
            val screen = app.open(button)
            screen.onBackPressedDispatcher.onBackPressed()
            assertTrue(screen.isFinishing)
            assertEquals(said, app.received.last())
            assertNull(PaymentLauncher.screen)
        }
    }
}
