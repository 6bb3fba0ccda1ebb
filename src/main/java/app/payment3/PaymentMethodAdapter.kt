/*
 * Shows a list of payment methods in a RecyclerView, with one method chosen at a time, and
 * collects what the user enters for that method. Each method's code is matched by substring to a
 * row type. Each row type gets a layout and an inner holder that binds it. The chosen method is
 * stored only as the selected flag on the PaymentMethod objects. A click clears every flag, sets
 * one, and calls notifyDataSetChanged; each holder that is then bound with a selected item reports
 * it through AdapterCallbacks, and some holders also call resetSelection to clear state that
 * belongs to other methods. The card-style rows write typed card data into the shared paymentForm
 * through text watchers, reformat the number, ask AdapterCallbacks for installment plans, and
 * share one ExpiryDateWatcher, while the wallet row fills mobileNumber.
 */
package app.payment3

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.CardDetails
import app.model.CardInfo
import app.model.PaymentMethod
import app.model.WalletAccount
import app.payment.ColorRes
import app.payment.LayoutIds
import app.payment.PaymentLauncher
import app.payment.StringIds
import app.payment.ViewIds
import app.payment.util.ExpiryDateWatcher
import app.payment.util.PaymentUtils

/**
 * The list passed in becomes the adapter's items. adapterCallbacks is told when a row is bound as
 * selected or a card row is clicked, and it also answers the installment-plan and supported-BIN
 * lookups.
 */
class PaymentMethodAdapter(
    private val mContext: Context,
    list: ArrayList<PaymentMethod>,
    private val adapterCallbacks: AdapterCallbacks
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the caller's list by reference, not as a copy, so selected flags changed here are also
     * seen by anyone else holding that list; updateList swaps in a new reference.
     */
    private var items: ArrayList<PaymentMethod> = list
    /**
     * View type ids. Only their distinctness matters: getItemViewType returns them,
     * onCreateViewHolder picks a layout and holder by them, and onBindViewHolder casts the holder
     * by them.
     */
    private val defaultViewType = 1
    private val walletViewType = 2
    private val valuViewType = 3
    private val creditCardViewType = 4
    private val beanosViewType = 5
    private val reservedViewType = 6
    private val installmentViewType = 7
    private val zaltevexViewType = 8
    private val forsaViewType = 9

    /**
     * Card data typed into the card rows is written here field by field by their text watchers.
     * resetSelection replaces it with a fresh CardDetails when any method other than the exact
     * code "PayUsingCC" is reset.
     */
    var paymentForm = CardDetails()

    // selection and state properties
    var savedCard: CardInfo? = null
    /**
     * When non-null and a card-style row is bound as selected, this adapter is attached to that
     * row's horizontal list; when null, the list is hidden. resetSelection sets it and savedCard
     * to null for every code except "PayUsingCC".
     */
    var installmentAdapter: InstallmentPlanAdapter? = null
    /**
     * Works as a tri-state. The wallet row shows its mobile-number input only when this is true,
     * so null and false act the same there. The wallet radio clicks set this and valuSelected to
     * opposite values, and resetSelection nulls both for "PayUsingCC", "VALU" and any unmatched
     * code.
     */
    var mobileNumberSelected: Boolean? = null
    /**
     * Paired with mobileNumberSelected. The wallet's new-number option sets it to true and the
     * mobile option sets it to false, and resetSelection clears it to null together with its
     * partner.
     */
    var valuSelected: Boolean? = null
    private var pendingSelection: PendingSelection? = null
    /**
     * Shared by the card-style rows while they are bound to the same field, so that the same
     * instance can be detached before it is re-attached.
     */
    var expiryWatcher: ExpiryDateWatcher? = null
    /**
     * Read by the default row for "Loyalty" codes and by the Beanos row to show a balance. When it
     * is null those rows leave the balance text unchanged. Only the adapter can assign it.
     */
    var loyaltyAccount: WalletAccount? = null
        private set
    /**
     * Read by the default row for "CashAccount" codes. A null value leaves the balance text as the
     * layout had it.
     */
    var cashAccount: WalletAccount? = null
        private set
    /**
     * Filled by the wallet row's mobile-number watcher only when PaymentUtils accepts the text as
     * a phone number. An edit that fails the check keeps the last accepted value. It is emptied by
     * resetSelection for "PayUsingCC" and unmatched codes.
     */
    var mobileNumber = ""

    /**
     * Clears the state that belongs to methods other than the one being selected, matching the
     * code exactly rather than by substring. For example, "MWALLET" drops the card data
     * (savedCard, installmentAdapter, paymentForm) but keeps the mobile-number choice. A code such
     * as "MWALLET_X" falls to the else branch, which clears everything, including the
     * mobile-number state the wallet row relies on.
     */
    private fun resetSelection(selectedCode: String) {
        when (selectedCode) {
            "PayUsingCC" -> {
                mobileNumberSelected = null
                valuSelected = null
                mobileNumber = ""
                pendingSelection = null
            }
            "MWALLET" -> {
                savedCard = null
                installmentAdapter = null
                pendingSelection = null
                paymentForm = CardDetails()
            }
            "VALU" -> {
                savedCard = null
                installmentAdapter = null
                mobileNumberSelected = null
                valuSelected = null
                paymentForm = CardDetails()
            }
            else -> {
                savedCard = null
                installmentAdapter = null
                mobileNumberSelected = null
                valuSelected = null
                mobileNumber = ""
                pendingSelection = null
                paymentForm = CardDetails()
            }
        }
    }

    /**
     * Only clears the flags and does not notify the adapter, so the rows keep their drawn state
     * until the caller triggers a rebind.
     */
    fun deselectAll() {
        items.forEach { it.selected = false }
    }

    /**
     * Equivalent to items.size, which is 0 for an empty list.
     */
    override fun getItemCount(): Int {
        return if (items.isNotEmpty()) items.size else 0
    }

    /**
     * Tests the substrings in a fixed order and returns on the first match, so a code containing
     * both "MWALLET" and "VALU" becomes a wallet row. A null code is treated as empty text and
     * falls through to the default type. Because the matching is by substring, "FPCARD_X" still
     * yields the Zaltevex type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].code.orEmpty().contains("MWALLET")) {
            walletViewType
        } else if (items[position].code.orEmpty().contains("VALU")) {
            valuViewType
        } else if (items[position].code.orEmpty().contains("Forsa")) {
            forsaViewType
        } else if (items[position].code.orEmpty().contains("PayUsingCC")) {
            creditCardViewType
        } else if (items[position].code.orEmpty().contains("Installment")) {
            installmentViewType
        } else if (items[position].code.orEmpty().contains("BeanosCard")) {
            beanosViewType
        } else if (items[position].code.orEmpty().contains("FPCARD")) {
            zaltevexViewType
        } else {
            defaultViewType
        }
    }

    /**
     * Each cast depends on onCreateViewHolder having built the matching holder for the same view
     * type; if the two mappings diverge, the cast throws ClassCastException. Every holder gets
     * both the item and its position, and reads items[position] again inside bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            walletViewType -> {
                (holder as WalletHolder).bind(items[position], position)
            }
            valuViewType -> {
                (holder as ValuHolder).bind(items[position], position)
            }
            forsaViewType -> {
                (holder as ForsaHolder).bind(items[position], position)
            }
            creditCardViewType -> {
                (holder as CreditCardHolder).bind(items[position], position)
            }
            beanosViewType -> {
                (holder as BeanosHolder).bind(items[position], position)
            }
            installmentViewType -> {
                (holder as InstallmentCardHolder).bind(items[position], position)
            }
            zaltevexViewType -> {
                (holder as ZaltevexCardHolder).bind(items[position], position)
            }
            else -> {
                (holder as DefaultOptionHolder).bind(items[position], position)
            }
        }
    }

    /**
     * Three layouts are shared between row types: Valu and Forsa both use valuitem, while the
     * credit card, installment and Zaltevex rows all use carditem. This is why those holders look
     * up the same view ids. Any view type not listed here, including the wallet type, gets the
     * wallet layout and WalletHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == defaultViewType) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.defaultoptionitem, parent, false)
            DefaultOptionHolder(view)
        } else if (viewType == valuViewType) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.valuitem, parent, false)
            ValuHolder(view)
        } else if (viewType == creditCardViewType) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.carditem, parent, false)
            CreditCardHolder(view)
        } else if (viewType == beanosViewType) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.beanositem, parent, false)
            BeanosHolder(view)
        } else if (viewType == installmentViewType) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.carditem, parent, false)
            InstallmentCardHolder(view)
        } else if (viewType == zaltevexViewType) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.carditem, parent, false)
            ZaltevexCardHolder(view)
        } else if (viewType == forsaViewType) {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.valuitem, parent, false)
            ForsaHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.walletitem, parent, false)
            WalletHolder(view)
        }
    }

    /**
     * The shared expiry watcher formats the field it was made for, so when another row's field is
     * bound it is taken off its old field and dropped, and that row makes its own.
     */
    private fun releaseExpiryWatcher(field: EditText) {
        // The field comparison is by reference. If the same etExpiryDate is bound again, the
        // watcher is kept, and the caller then removes it and adds it once more so that it is
        // attached exactly once. For a different field, the watcher is detached from the old field
        // and the next card row creates a new one.
        expiryWatcher?.let {
            if (it.editText !== field) {
                it.editText?.removeTextChangedListener(it)
                expiryWatcher = null
            }
        }
    }

    /**
     * Adds a watcher that binding makes, first removing the one the row's last bind added under
     * the same name, so a row that is bound again keeps one of each.
     */
    private fun EditText.addBindWatcher(name: String, watcher: TextWatcher) {
        // Keeps a map in the EditText's tag from watcher name to the watcher added by the last
        // bind. If the tag holds anything other than such a map, a new map replaces it.
        @Suppress("UNCHECKED_CAST")
        val added = tag as? HashMap<String, TextWatcher> ?: HashMap<String, TextWatcher>().also { tag = it }
        // put returns the watcher previously stored under the same name. That watcher is removed
        // before the new one is added, so binding twice leaves one "store" watcher and one
        // "format" watcher rather than two of each.
        added.put(name, watcher)?.let { removeTextChangedListener(it) }
        addTextChangedListener(watcher)
    }

    /**
     * Removes only the ASCII space character. For example, "1234 5678" becomes "12345678"; tabs
     * and other whitespace stay.
     */
    fun String.removeWhitespaces(): String {
        return replace(" ", "")
    }

    /**
     * These two extensions set the radio drawable through mContext, so they only work inside the
     * adapter.
     */
    fun ImageView.setSelectedImage() {
        setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radioselected))
    }

    fun ImageView.setUnselectedImage() {
        setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radiounselected))
    }

    /**
     * A null argument throws at the !! operator. The whole list is redrawn, and each row bound as
     * selected reports its method again.
     */
    fun updateList(list: ArrayList<PaymentMethod>?) {
        items = list!!
        notifyDataSetChanged()
    }

    /**
     * Row for any code that matches no special type. It shows the method name, swaps the title or
     * a balance line for a few known codes, and draws the radio state.
     */
    inner class DefaultOptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(paymentMethod: PaymentMethod, position: Int) {
            itemView.findViewById<TextView>(ViewIds.textView4).text = paymentMethod.name
            // Runs on every bind of the selected row, not just the first. After any
            // notifyDataSetChanged, state is reset again and onPaymentMethodSelected fires again
            // for this method.
            if (items[position].selected) {
                resetSelection(items[position].code.toString())
                adapterCallbacks.onPaymentMethodSelected(items[position])
            }
            if (items[position].code.orEmpty().contains("Loyalty")) {
                // A present account with a null balance throws at balance!!. The balance is
                // formatted with two decimals, for example 12.5 becomes "12.50", then passed
                // through PaymentUtils.toWesternDigits, then followed by the loyalty-points label.
                loyaltyAccount?.let { account ->
                    itemView.findViewById<TextView>(ViewIds.tvLoyalitybalance).text =
                        PaymentUtils.toWesternDigits(String.format("%.2f", account.balance!!)) + " " + mContext.getString(StringIds.loyaltyPoints)
                }
            }
            if (items[position].code.orEmpty().contains("CashAccount")) {
                cashAccount?.let {
                    // Same two-decimal formatting as the loyalty balance, written into the same
                    // text view but followed by the fixed suffix " EGP".
                    itemView.findViewById<TextView>(ViewIds.tvLoyalitybalance).text =
                        PaymentUtils.toWesternDigits(String.format("%.2f", it.balance!!)) + " EGP"
                }
            }
            if (items[position].code.orEmpty().contains("CashOnDelivery")) {
                // Requires PaymentLauncher.launchModel to be set, because !! throws otherwise. A
                // serviceTypeCode containing "DELIVERY", such as "HOME_DELIVERY", picks the
                // delivery title; a null or other code picks the pickup title.
                itemView.findViewById<TextView>(ViewIds.textView4).text = if (PaymentLauncher.launchModel!!.serviceTypeCode?.contains("DELIVERY") == true) {
                    mContext.resources.getString(StringIds.deliveryOption)
                } else {
                    mContext.resources.getString(StringIds.pickupOption)
                }
            }
            if (items[position].code.orEmpty().contains("PayAtZaltevex")) {
                itemView.findViewById<TextView>(ViewIds.textView4).text = mContext.resources.getString(StringIds.payAtZaltevex)
            }
            if (items[position].code.orEmpty().contains("PayUsingCC")) {
                itemView.findViewById<TextView>(ViewIds.textView4).text = mContext.resources.getString(StringIds.payUsingCc)
            }
            // The radio is redrawn on every bind, so a row recycled from a selected item cannot
            // keep the selected drawable.
            itemView.findViewById<ImageView>(ViewIds.ivRadio).setImageDrawable(
                ContextCompat.getDrawable(
                    mContext,
                    if (items[position].selected) ColorRes.radioselected else ColorRes.radiounselected
                )
            )
            itemView.findViewById<ConstraintLayout>(ViewIds.layoutOption).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A click on an already selected row does nothing. Otherwise the flags are
                    // rewritten and all rows rebound, and the new row's bind then runs
                    // resetSelection and the selection callback.
                    if (!items[position].isSelected) {
                        items.forEach { it.selected = false }
                        items[position].selected = true
                        notifyDataSetChanged()
                    }
                }
            })
        }
    }
    /**
     * Row for codes containing "MWALLET". When selected, it shows e-payment options and two
     * mutually exclusive radio choices; the mobile choice reveals a phone input that feeds
     * mobileNumber.
     */
    inner class WalletHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(paymentMethod: PaymentMethod, position: Int) {
            itemView.findViewById<TextView>(ViewIds.textView4).text = mContext.resources.getString(StringIds.walletTitle)
            // An unselected wallet row hides the whole option area, whatever the flags say.
            if (!items[position].selected) {
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radiounselected))
                itemView.findViewById<TextView>(ViewIds.tvChooseEPayment).visibility = View.GONE
                itemView.findViewById<LinearLayout>(ViewIds.llEPaymentOptions).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvMobileNumber).visibility = View.GONE
                itemView.findViewById<EditText>(ViewIds.edMobileNumber).visibility = View.GONE
                itemView.findViewById<View>(ViewIds.viewEd).visibility = View.GONE
            } else {
                // The callback fires before resetSelection runs, so it sees the card and mobile
                // state as they were.
                adapterCallbacks.onPaymentMethodSelected(items[position])
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radioselected))
                itemView.findViewById<TextView>(ViewIds.tvChooseEPayment).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(ViewIds.llEPaymentOptions).visibility = View.VISIBLE
                // Visibility follows the shared flag at bind time, so the input stays open across
                // rebinds after the user picks the mobile option.
                if (mobileNumberSelected == true) {
                    itemView.findViewById<TextView>(ViewIds.tvMobileNumber).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(ViewIds.edMobileNumber).visibility = View.VISIBLE
                    itemView.findViewById<View>(ViewIds.viewEd).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(ViewIds.tvMobileNumber).visibility = View.GONE
                    itemView.findViewById<EditText>(ViewIds.edMobileNumber).visibility = View.GONE
                    itemView.findViewById<View>(ViewIds.viewEd).visibility = View.GONE
                }
                // For the exact code "MWALLET", only card state is cleared. For a code like
                // "MWALLET_X", the else branch also nulls mobileNumberSelected right after the
                // input was shown, so the next rebind hides it again.
                resetSelection(items[position].code.toString())
            }
            // Registered on every bind, selected or not, under the name "store", so rebinding
            // replaces rather than stacks it. It reads the field again instead of using the
            // editable.
            itemView.findViewById<EditText>(ViewIds.edMobileNumber).addBindWatcher("store", object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    if (PaymentUtils.isValidPhoneNumber(itemView.findViewById<EditText>(ViewIds.edMobileNumber).text.toString())) {
                        mobileNumber = itemView.findViewById<EditText>(ViewIds.edMobileNumber).text.toString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            itemView.findViewById<LinearLayout>(ViewIds.llOptionRoot).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Runs even when the row is already selected, so tapping a selected wallet row
                    // with the code "MWALLET" still discards paymentForm, savedCard and
                    // installmentAdapter.
                    resetSelection(items[position].code.toString())
                    if (!items[position].isSelected) {
                        items.forEach { it.selected = false }
                        items[position].selected = true
                        notifyDataSetChanged()
                    }
                }
            })
            // Updates this row's views directly with no adapter notify. The early return keeps a
            // second tap from redoing the work. Setting valuSelected to false keeps the two
            // options exclusive.
            itemView.findViewById<ImageView>(ViewIds.ivMobileRadio).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (mobileNumberSelected == true) return
                    mobileNumberSelected = true
                    valuSelected = false
                    itemView.findViewById<ImageView>(ViewIds.ivMobileRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radioselected))
                    itemView.findViewById<ImageView>(ViewIds.ivNewNumberRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radiounselected))
                    itemView.findViewById<TextView>(ViewIds.tvMobileNumber).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(ViewIds.edMobileNumber).visibility = View.VISIBLE
                    itemView.findViewById<View>(ViewIds.viewEd).visibility = View.VISIBLE
                }
            })
            // Tapping the option's label has the same effect as tapping its radio.
            itemView.findViewById<TextView>(ViewIds.tvMobileOption).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (mobileNumberSelected == true) return
                    mobileNumberSelected = true
                    valuSelected = false
                    itemView.findViewById<ImageView>(ViewIds.ivMobileRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radioselected))
                    itemView.findViewById<ImageView>(ViewIds.ivNewNumberRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radiounselected))
                    itemView.findViewById<TextView>(ViewIds.tvMobileNumber).visibility = View.VISIBLE
                    itemView.findViewById<EditText>(ViewIds.edMobileNumber).visibility = View.VISIBLE
                    itemView.findViewById<View>(ViewIds.viewEd).visibility = View.VISIBLE
                }
            })
            // Choosing the new-number option hides the phone input and empties it.
            itemView.findViewById<ImageView>(ViewIds.ivNewNumberRadio).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (valuSelected == true) return
                    valuSelected = true
                    mobileNumberSelected = false
                    itemView.findViewById<ImageView>(ViewIds.ivNewNumberRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radioselected))
                    itemView.findViewById<ImageView>(ViewIds.ivMobileRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radiounselected))
                    itemView.findViewById<TextView>(ViewIds.tvMobileNumber).visibility = View.GONE
                    itemView.findViewById<EditText>(ViewIds.edMobileNumber).visibility = View.GONE
                    itemView.findViewById<View>(ViewIds.viewEd).visibility = View.GONE
                    // Clearing the text runs the "store" watcher, which changes mobileNumber only
                    // if PaymentUtils accepts the empty text. Otherwise the last accepted number
                    // is kept.
                    itemView.findViewById<EditText>(ViewIds.edMobileNumber).setText("")
                }
            })
            itemView.findViewById<TextView>(ViewIds.tvNewNumberOption).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (valuSelected == true) return
                    valuSelected = true
                    mobileNumberSelected = false
                    itemView.findViewById<ImageView>(ViewIds.ivNewNumberRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radioselected))
                    itemView.findViewById<ImageView>(ViewIds.ivMobileRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radiounselected))
                    itemView.findViewById<TextView>(ViewIds.tvMobileNumber).visibility = View.GONE
                    itemView.findViewById<EditText>(ViewIds.edMobileNumber).visibility = View.GONE
                    itemView.findViewById<View>(ViewIds.viewEd).visibility = View.GONE
                    itemView.findViewById<EditText>(ViewIds.edMobileNumber).setText("")
                }
            })
        }
    }
    /**
     * Row for codes containing "VALU", inflated from valuitem. Unselected, it hides the
     * customer-code input, its submit button and the inner list.
     */
    inner class ValuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(paymentMethod: PaymentMethod, position: Int) {
            itemView.findViewById<TextView>(ViewIds.tvName).text = paymentMethod.name
            if (items[position].selected) {
                adapterCallbacks.onPaymentMethodSelected(items[position])
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radioselected))
                // For the exact code "VALU", resetSelection keeps mobileNumber and clears card
                // data and both radio flags. For other codes containing "VALU", it clears
                // everything.
                resetSelection(items[position].code.toString())
            } else {
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radiounselected))
                itemView.findViewById<TextView>(ViewIds.tvCustomerCode).visibility = View.GONE
                itemView.findViewById<EditText>(ViewIds.edValuPhoneNumber).visibility = View.GONE
                itemView.findViewById<View>(ViewIds.viewEd).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.btnSubmitValuPhone).visibility = View.GONE
                itemView.findViewById<RecyclerView>(ViewIds.valuRecyclerView).visibility = View.GONE
            }
            itemView.findViewById<LinearLayout>(ViewIds.llOptionRoot).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (!items[position].isSelected) {
                        items.forEach { it.selected = false }
                        items[position].selected = true
                        notifyDataSetChanged()
                    }
                }
            })
        }
    }
    /**
     * Row for codes containing "Forsa". It shares the valuitem layout and ids with ValuHolder and
     * binds the same way.
     */
    inner class ForsaHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(paymentMethod: PaymentMethod, position: Int) {
            itemView.findViewById<TextView>(ViewIds.tvName).text = paymentMethod.name
            if (items[position].selected) {
                adapterCallbacks.onPaymentMethodSelected(items[position])
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radioselected))
                // No code containing "Forsa" can equal any of the three codes resetSelection
                // names, so this call always takes its else branch and clears all selection state.
                resetSelection(items[position].code.toString())
            } else {
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radiounselected))
                itemView.findViewById<TextView>(ViewIds.tvCustomerCode).visibility = View.GONE
                itemView.findViewById<EditText>(ViewIds.edValuPhoneNumber).visibility = View.GONE
                itemView.findViewById<View>(ViewIds.viewEd).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.btnSubmitValuPhone).visibility = View.GONE
                itemView.findViewById<RecyclerView>(ViewIds.valuRecyclerView).visibility = View.GONE
            }
            itemView.findViewById<LinearLayout>(ViewIds.llOptionRoot).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (!items[position].isSelected) {
                        items.forEach { it.selected = false }
                        items[position].selected = true
                        notifyDataSetChanged()
                    }
                }
            })
        }
    }
    /**
     * Row for codes containing "PayUsingCC". When selected, it shows either a saved card's last
     * digits or a form whose watchers write into paymentForm. It also attaches installmentAdapter
     * and queries plans as the number is typed.
     */
    inner class CreditCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(paymentMethod: PaymentMethod, position: Int) {
            itemView.findViewById<TextView>(ViewIds.textView4).text = mContext.resources.getString(StringIds.payUsingCc)
            // The warning is hidden first on every bind, and this row never shows it again.
            itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.GONE

            if (items[position].selected) {
                adapterCallbacks.onPaymentMethodSelected(items[position])

                // A horizontal layout manager is built anew on each bind of the selected row, and
                // installmentAdapter is attached to the list.
                installmentAdapter?.let {
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
                        LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = it
                } ?: run {
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                }

                // Needs launchModel set, because !! throws otherwise. When the user pays by typing
                // a card and has not typed a number yet, the plan list is hidden even when an
                // adapter was attached above.
                if (!PaymentLauncher.launchModel!!.isPayWithCardToken && itemView.findViewById<EditText>(ViewIds.etCardNumber).text.isEmpty()) {
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                }

                // A saved card takes priority over the typed number. Its first six digits are sent
                // to getInstallmentPlans, or "" when they are null, and this row does not use the
                // returned list.
                if (savedCard != null) {
                    itemView.findViewById<TextView>(ViewIds.tvDifferentCard).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvCardNumber).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvCardNumber).text =
                        mContext.getString(StringIds.cardNumberLabel) + " " + savedCard!!.lastFourDigits
                    var cardBin = ""
                    savedCard?.firstSixDigits?.let { cardBin = it }
                    adapterCallbacks.getInstallmentPlans(cardBin)
                } else if (!paymentForm.cardNumber.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(ViewIds.tvDifferentCard).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvCardNumber).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvCardNumber).text =
                        mContext.getString(StringIds.cardNumberLabel) + " " + paymentForm.cardNumber?.takeLast(4)
                }

                itemView.findViewById<ImageView>(ViewIds.ivRadio).setSelectedImage()

                // One watcher instance is shared by the credit-card, installment and Zaltevex
                // holders. It is built for the etExpiryDate of the card row bound while it is
                // null, and is reused until another row's field is bound.
                releaseExpiryWatcher(itemView.findViewById(ViewIds.etExpiryDate))
                // The shared watcher is created only when releaseExpiryWatcher left it null, and
                // it is bound to this row's etExpiryDate.
                if (expiryWatcher == null) {
                    expiryWatcher = ExpiryDateWatcher(
                        itemView.findViewById<EditText>(ViewIds.etExpiryDate),
                        object : CardTextListener {
                            // Splits on "/". For "12/", month is "12" and year is "". For text
                            // without a slash, parts[1] throws after month has already taken the
                            // whole text, so only year stays empty. The values reach paymentForm
                            // only when launchModel is set and the user is not paying with a card
                            // token.
                            override fun onTextEntered(text: String) {
                                var year = ""
                                var month = ""
                                try {
                                    val parts = text.split("/")
                                    month = parts[0]
                                    year = parts[1]
                                } catch (ex: Exception) {
                                    // incomplete input keeps the empty defaults
                                }
                                PaymentLauncher.launchModel?.let {
                                    if (!it.isPayWithCardToken) {
                                        paymentForm.cardExpiryMonth = month
                                        paymentForm.cardExpiryYear = year
                                    }
                                }
                            }
                        }
                    )
                } else {
                    // When the watcher is reused for this same field, it is removed before the add
                    // below so that it is not attached twice.
                    itemView.findViewById<EditText>(ViewIds.etExpiryDate).removeTextChangedListener(expiryWatcher)
                }

                itemView.findViewById<EditText>(ViewIds.etExpiryDate).addTextChangedListener(expiryWatcher)

                // Regroups the digits into blocks of four, so "12345678" becomes "1234 5678". For
                // a non-empty field, the digits without spaces go to getInstallmentPlans, and the
                // list is shown only when plans come back.
                itemView.findViewById<EditText>(ViewIds.etCardNumber).addBindWatcher("format", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val spaced = s.toString().replace(" ", "").chunked(4).joinToString(" ")
                        if (spaced.isNotEmpty()) {
                            val list = adapterCallbacks.getInstallmentPlans(spaced.replace(" ", ""))
                            if (list.size > 0) {
                                itemView.findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged()
                                itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                            } else {
                                itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                            }
                        }

                        // setText calls this watcher again, but on the second pass the text is
                        // already grouped, so the equality check ends the loop. The cursor is then
                        // moved to the end of the new text.
                        if (spaced != s.toString()) {
                            itemView.findViewById<EditText>(ViewIds.etCardNumber).setText(spaced)
                            itemView.findViewById<EditText>(ViewIds.etCardNumber).setSelection(
                                itemView.findViewById<EditText>(ViewIds.etCardNumber).text.toString().length
                            )
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })

                // Stores the number without spaces, so paymentForm holds "12345678" while the
                // field shows "1234 5678".
                itemView.findViewById<EditText>(ViewIds.etCardNumber).addBindWatcher("store", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        PaymentLauncher.launchModel?.let {
                            if (!it.isPayWithCardToken) {
                                paymentForm.cardNumber =
                                    itemView.findViewById<EditText>(ViewIds.etCardNumber).text.toString().removeWhitespaces()
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                // Holder name and CVV follow the same rule as the number: they are copied into
                // paymentForm only when the user is not paying with a card token.
                itemView.findViewById<EditText>(ViewIds.etCardHolderName).addBindWatcher("store", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        PaymentLauncher.launchModel?.let {
                            if (!it.isPayWithCardToken) {
                                paymentForm.cardHolderName = itemView.findViewById<EditText>(ViewIds.etCardHolderName).text.toString()
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                itemView.findViewById<EditText>(ViewIds.etCvv).addBindWatcher("store", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        PaymentLauncher.launchModel?.let {
                            if (!it.isPayWithCardToken) {
                                paymentForm.cvv = itemView.findViewById<EditText>(ViewIds.etCvv).text.toString()
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            } else {
                // Watchers added by an earlier selected bind stay on the fields of an unselected
                // row.
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setUnselectedImage()
                itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvDifferentCard).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvCardNumber).visibility = View.GONE
            }

            // The form is shown only when launchModel is present, the user is not paying with a
            // card token, and the row is selected. Otherwise the three fields are emptied. If the
            // user is not paying with a token, any watchers still attached then write empty number
            // and CVV values into paymentForm.
            if (PaymentLauncher.launchModel?.isPayWithCardToken == false && items[position].selected) {
                itemView.findViewById<LinearLayout>(ViewIds.llCardDetails).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(ViewIds.llCardDetails).visibility = View.GONE
                itemView.findViewById<EditText>(ViewIds.etExpiryDate).setText("")
                itemView.findViewById<EditText>(ViewIds.etCardNumber).setText("")
                itemView.findViewById<EditText>(ViewIds.etCvv).setText("")
            }
            // There is no already-selected guard here: each tap rebinds every row. The rebind
            // happens on a later layout pass, so onCardSelected runs before this row's next
            // onPaymentMethodSelected.
            itemView.findViewById<LinearLayout>(ViewIds.llOptionRoot).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    items.forEach { it.selected = false }
                    items[position].selected = true
                    notifyDataSetChanged()
                    adapterCallbacks.onCardSelected()
                }
            })
        }
    }

    /**
     * Row for codes containing "Installment". It uses carditem like the credit card row and adds a
     * warning for cards that have no installment plans.
     */
    inner class InstallmentCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(paymentMethod: PaymentMethod, position: Int) {
            itemView.findViewById<TextView>(ViewIds.textView4).text = mContext.resources.getString(StringIds.installmentCardTitle)
            itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.GONE
            if (items[position].selected) {
                adapterCallbacks.onPaymentMethodSelected(items[position])
                installmentAdapter?.let {
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
                        LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = it
                } ?: run {
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                }
                // An empty typed number hides both the plan list and the warning, so no warning
                // appears before any digits are entered.
                if (!PaymentLauncher.launchModel!!.isPayWithCardToken && itemView.findViewById<EditText>(ViewIds.etCardNumber).text.isEmpty()) {
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                    itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.GONE
                }
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setSelectedImage()
                // A saved card with plans hides the warning. With no plans, the warning is shown
                // only when installmentAdapter exists; otherwise it stays hidden from the top of
                // bind.
                if (savedCard != null) {
                    itemView.findViewById<TextView>(ViewIds.tvDifferentCard).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvCardNumber).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvCardNumber).text =
                        mContext.getString(StringIds.cardNumberLabel) + " " + savedCard!!.lastFourDigits
                    var cardBin = ""
                    savedCard?.firstSixDigits?.let { cardBin = it }
                    if (adapterCallbacks.getInstallmentPlans(cardBin).size > 0) {
                        itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.GONE
                    } else if (installmentAdapter != null) {
                        itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.VISIBLE
                    }
                } else if (!paymentForm.cardNumber.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(ViewIds.tvDifferentCard).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvCardNumber).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvCardNumber).text =
                        mContext.getString(StringIds.cardNumberLabel) + " " + paymentForm.cardNumber?.takeLast(4)
                    // Unlike the saved-card branch, which sends six digits, this sends the whole
                    // stored number without spaces. With no plans, the warning is shown whether or
                    // not an adapter is attached.
                    if (adapterCallbacks.getInstallmentPlans(paymentForm.cardNumber ?: "").size > 0) {
                        itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.GONE
                    } else {
                        itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.VISIBLE
                    }
                }
                // Uses the same shared watcher handoff as the credit card row, so moving between
                // card-style rows moves the one watcher to the newly bound field.
                releaseExpiryWatcher(itemView.findViewById(ViewIds.etExpiryDate))
                if (expiryWatcher == null) {
                    expiryWatcher = ExpiryDateWatcher(
                        itemView.findViewById<EditText>(ViewIds.etExpiryDate),
                        object : CardTextListener {
                            override fun onTextEntered(text: String) {
                                var year = ""
                                var month = ""
                                try {
                                    val parts = text.split("/")
                                    month = parts[0]
                                    year = parts[1]
                                } catch (e: Exception) {
                                    // incomplete input keeps the empty defaults
                                }
                                PaymentLauncher.launchModel?.let {
                                    if (!it.isPayWithCardToken) {
                                        paymentForm.cardExpiryMonth = month
                                        paymentForm.cardExpiryYear = year
                                    }
                                }
                            }
                        }
                    )
                } else {
                    itemView.findViewById<EditText>(ViewIds.etExpiryDate).removeTextChangedListener(expiryWatcher)
                }
                itemView.findViewById<EditText>(ViewIds.etExpiryDate).addTextChangedListener(expiryWatcher)
                // Besides grouping the digits and toggling the plan list, this watcher keeps the
                // warning the opposite of the list: no plans means the list is hidden and the
                // warning is shown.
                itemView.findViewById<EditText>(ViewIds.etCardNumber).addBindWatcher("format", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val formatted = s.toString().replace(" ", "").chunked(4).joinToString(" ")
                        if (formatted.isNotEmpty()) {
                            val list = adapterCallbacks.getInstallmentPlans(formatted.replace(" ", ""))
                            if (list.size > 0) {
                                itemView.findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged()
                                itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.GONE
                            } else {
                                itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                                itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.VISIBLE
                            }
                        } else if (!PaymentLauncher.launchModel!!.isPayWithCardToken) {
                            // An emptied field hides the warning only when launchModel is set and
                            // the user is not paying with a token, because !! throws when
                            // launchModel is null.
                            itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.GONE
                        }
                        if (formatted != s.toString()) {
                            itemView.findViewById<EditText>(ViewIds.etCardNumber).setText(formatted)
                            itemView.findViewById<EditText>(ViewIds.etCardNumber).setSelection(
                                itemView.findViewById<EditText>(ViewIds.etCardNumber).text.toString().length
                            )
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                itemView.findViewById<EditText>(ViewIds.etCardNumber).addBindWatcher("store", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        PaymentLauncher.launchModel?.let {
                            if (!it.isPayWithCardToken) {
                                paymentForm.cardNumber =
                                    itemView.findViewById<EditText>(ViewIds.etCardNumber).text.toString().removeWhitespaces()
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                itemView.findViewById<EditText>(ViewIds.etCardHolderName).addBindWatcher("store", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        PaymentLauncher.launchModel?.let {
                            if (!it.isPayWithCardToken) {
                                paymentForm.cardHolderName = itemView.findViewById<EditText>(ViewIds.etCardHolderName).text.toString()
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                itemView.findViewById<EditText>(ViewIds.etCvv).addBindWatcher("store", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        PaymentLauncher.launchModel?.let {
                            if (!it.isPayWithCardToken) {
                                paymentForm.cvv = itemView.findViewById<EditText>(ViewIds.etCvv).text.toString()
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            } else {
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setUnselectedImage()
                itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvDifferentCard).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvCardNumber).visibility = View.GONE
            }
            if (PaymentLauncher.launchModel?.isPayWithCardToken == false && items[position].selected) {
                itemView.findViewById<LinearLayout>(ViewIds.llCardDetails).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(ViewIds.llCardDetails).visibility = View.GONE
                itemView.findViewById<EditText>(ViewIds.etExpiryDate).setText("")
                itemView.findViewById<EditText>(ViewIds.etCardNumber).setText("")
                itemView.findViewById<EditText>(ViewIds.etCvv).setText("")
            }
            itemView.findViewById<LinearLayout>(ViewIds.llOptionRoot).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    items.forEach { it.selected = false }
                    items[position].selected = true
                    notifyDataSetChanged()
                    // The rows are rebound as for the credit card row; then the caller is told
                    // that the installment row was chosen.
                    adapterCallbacks.onInstallmentSelected()
                }
            })
        }
    }
    /**
     * Row for codes containing "BeanosCard". It shows the loyalty balance and the method name and
     * does not call resetSelection.
     */
    inner class BeanosHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(paymentMethod: PaymentMethod, position: Int) {
            // Shows the raw Kotlin string of the balance, unlike the two-decimal format used by
            // the default row.
            if (loyaltyAccount != null) itemView.findViewById<TextView>(ViewIds.tvbalance).text = loyaltyAccount!!.balance.toString()
            itemView.findViewById<TextView>(ViewIds.payment_method_title).text = paymentMethod.name
            if (items[position].selected) {
                adapterCallbacks.onPaymentMethodSelected(items[position])
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radioselected))
            } else {
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setImageDrawable(ContextCompat.getDrawable(mContext, ColorRes.radiounselected))
                // The click listener is attached only while the row is unbound as selected; a view
                // keeps the listener it was given on an earlier bind.
                itemView.findViewById<ConstraintLayout>(ViewIds.clBeanosOption).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (!items[position].isSelected) {
                            items.forEach { it.selected = false }
                            items[position].selected = true
                            notifyDataSetChanged()
                        }
                    }
                })
            }
        }
    }
    /**
     * Row for codes containing "FPCARD". Uses carditem, and before it offers plans it checks the
     * card's leading digits with isSupportedBin, showing the unsupported-card message when the
     * check fails.
     */
    inner class ZaltevexCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(paymentMethod: PaymentMethod, position: Int) {
            itemView.findViewById<TextView>(ViewIds.textView4).text = mContext.resources.getString(StringIds.zaltevexCardTitle)
            itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.GONE
            if (items[position].selected) {
                adapterCallbacks.onPaymentMethodSelected(items[position])
                installmentAdapter?.let {
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
                        LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = it
                } ?: run {
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                }
                if (!PaymentLauncher.launchModel!!.isPayWithCardToken && itemView.findViewById<EditText>(ViewIds.etCardNumber).text.isEmpty()) {
                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                }
                if (savedCard != null) {
                    itemView.findViewById<TextView>(ViewIds.tvDifferentCard).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvCardNumber).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(ViewIds.tvCardNumber).text =
                        mContext.getString(StringIds.cardNumberLabel) + " " + savedCard!!.lastFourDigits
                    // A saved card without first six digits counts as unsupported, so the
                    // unsupported message is shown and the plan list hidden.
                    val isSupported = if (savedCard?.firstSixDigits != null) {
                        adapterCallbacks.isSupportedBin(savedCard!!.firstSixDigits!!)
                    } else {
                        false
                    }
                    if (isSupported) {
                        itemView.findViewById<TextView>(ViewIds.tvCardNumber).visibility = View.VISIBLE
                        itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).text =
                            mContext.getString(StringIds.unsupportedCardMessage)
                        itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                    }
                } else {
                    if (!paymentForm.cardNumber.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(ViewIds.tvDifferentCard).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(ViewIds.tvCardNumber).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(ViewIds.tvCardNumber).text =
                            mContext.getString(StringIds.cardNumberLabel) + " " + paymentForm.cardNumber?.takeLast(4)
                        // take(6) sends only the first six digits; for example, "1234567890" is
                        // checked as "123456". A shorter number is sent whole.
                        val isSupported = adapterCallbacks.isSupportedBin(paymentForm.cardNumber!!.take(6))
                        if (isSupported) {
                            itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).text =
                                mContext.getString(StringIds.unsupportedCardMessage)
                            itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                        }
                    }
                }
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setSelectedImage()
                releaseExpiryWatcher(itemView.findViewById(ViewIds.etExpiryDate))
                if (expiryWatcher == null) {
                    expiryWatcher = ExpiryDateWatcher(
                        itemView.findViewById<EditText>(ViewIds.etExpiryDate),
                        object : CardTextListener {
                            override fun onTextEntered(text: String) {
                                var year = ""
                                var month = ""
                                try {
                                    val parts = text.split("/")
                                    month = parts[0]
                                    year = parts[1]
                                } catch (e: Exception) {
                                    // incomplete input keeps the empty defaults
                                }
                                PaymentLauncher.launchModel?.let {
                                    if (!it.isPayWithCardToken) {
                                        paymentForm.cardExpiryMonth = month
                                        paymentForm.cardExpiryYear = year
                                    }
                                }
                            }
                        }
                    )
                } else {
                    itemView.findViewById<EditText>(ViewIds.etExpiryDate).removeTextChangedListener(expiryWatcher)
                }
                itemView.findViewById<EditText>(ViewIds.etExpiryDate).addTextChangedListener(expiryWatcher)
                itemView.findViewById<EditText>(ViewIds.etCardNumber).addBindWatcher("format", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        val formatted = s.toString().replace(" ", "").chunked(4).joinToString(" ")
                        val binRaw = formatted.replace(" ", "")
                        // Only the first matching branch runs. With six or more digits, all of the
                        // digits typed so far go to isSupportedBin and, if supported, to
                        // getInstallmentPlans. With fewer digits and no card token, the warning is
                        // hidden; with fewer digits and a token or no launchModel, nothing
                        // changes.
                        when {
                            binRaw.length >= 6 -> {
                                if (adapterCallbacks.isSupportedBin(binRaw)) {
                                    val list = adapterCallbacks.getInstallmentPlans(binRaw)
                                    if (list.size > 0) {
                                        itemView.findViewById<RecyclerView>(ViewIds.recyclerView).adapter?.notifyDataSetChanged()
                                        itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.VISIBLE
                                    } else {
                                        itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                                    }
                                } else {
                                    itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.VISIBLE
                                    itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).text =
                                        mContext.getString(StringIds.unsupportedCardMessage)
                                    itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                                }
                            }
                            PaymentLauncher.launchModel?.isPayWithCardToken == false -> {
                                itemView.findViewById<TextView>(ViewIds.tv_unsupported_installment_card_warning).visibility = View.GONE
                            }
                        }
                        if (formatted != s.toString()) {
                            itemView.findViewById<EditText>(ViewIds.etCardNumber).setText(formatted)
                            itemView.findViewById<EditText>(ViewIds.etCardNumber).setSelection(
                                itemView.findViewById<EditText>(ViewIds.etCardNumber).text.toString().length
                            )
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                itemView.findViewById<EditText>(ViewIds.etCardNumber).addBindWatcher("store", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        PaymentLauncher.launchModel?.let {
                            if (!it.isPayWithCardToken) {
                                paymentForm.cardNumber =
                                    itemView.findViewById<EditText>(ViewIds.etCardNumber).text.toString().removeWhitespaces()
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                itemView.findViewById<EditText>(ViewIds.etCardHolderName).addBindWatcher("store", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        PaymentLauncher.launchModel?.let {
                            if (!it.isPayWithCardToken) {
                                paymentForm.cardHolderName = itemView.findViewById<EditText>(ViewIds.etCardHolderName).text.toString()
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
                itemView.findViewById<EditText>(ViewIds.etCvv).addBindWatcher("store", object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        PaymentLauncher.launchModel?.let {
                            if (!it.isPayWithCardToken) {
                                paymentForm.cvv = itemView.findViewById<EditText>(ViewIds.etCvv).text.toString()
                            }
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            } else {
                itemView.findViewById<ImageView>(ViewIds.ivRadio).setUnselectedImage()
                itemView.findViewById<RecyclerView>(ViewIds.recyclerView).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvDifferentCard).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIds.tvCardNumber).visibility = View.GONE
            }
            // Same rule as the other card rows. Showing the form requires a selected row and
            // typed-card payment; otherwise the fields are emptied, which any attached watchers
            // then pass on.
            if (PaymentLauncher.launchModel?.isPayWithCardToken == false && items[position].selected) {
                itemView.findViewById<LinearLayout>(ViewIds.llCardDetails).visibility = View.VISIBLE
            } else {
                itemView.findViewById<LinearLayout>(ViewIds.llCardDetails).visibility = View.GONE
                itemView.findViewById<EditText>(ViewIds.etExpiryDate).setText("")
                itemView.findViewById<EditText>(ViewIds.etCardNumber).setText("")
                itemView.findViewById<EditText>(ViewIds.etCvv).setText("")
            }
            // Rebinds every row even if this one was already selected, then tells the caller a
            // card row was chosen.
            itemView.findViewById<LinearLayout>(ViewIds.llOptionRoot).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    items.forEach { it.selected = false }
                    items[position].selected = true
                    notifyDataSetChanged()
                    adapterCallbacks.onCardSelected()
                }
            })
        }
    }

    /**
     * Implemented inline by each card-style row and passed to ExpiryDateWatcher. onTextEntered
     * receives text that the rows split on "/" into month and year for paymentForm.
     */
    interface CardTextListener {
        fun onTextEntered(text: String)
    }
}
