package app.merchant

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.payment.LayoutIds
import app.payment.ViewIds
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Title and description are fixed at construction. Confirm runs the callback, then dismisses the sheet.
 */
class DeleteBottomSheet(
    private val activity: Activity,
    private val title: String,
    private val description: String,
    val callback: Callback
) :
    BottomSheetDialogFragment() {

    /**
     * The constructor the system calls when it makes the sheet again after a rotation or a process
     * restore. The title and callback given at first are gone then, so that sheet closes at once.
     */
    constructor() : this(Activity(), "", "", object : Callback {
        override fun onConfirm() {}
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    /**
     * Assigned in onCreateView, so reading it earlier throws.
     */
    lateinit var deleteBSView: View
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Lets content lay out behind the navigation bar. The view's third ancestor must exist and
        // be a View, or the cast throws.
        deleteBSView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        (view?.parent?.parent?.parent as View).fitsSystemWindows = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        deleteBSView = inflater.inflate(
            LayoutIds.bottomsheetdelete,
            container, false
        )
        return deleteBSView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(ViewIds.tvTitle).text = title
        requireView().findViewById<TextView>(ViewIds.tvDescription).text = description
        requireView().findViewById<ImageView>(ViewIds.ivClose).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(ViewIds.tvConfirm).setOnClickListener {
            // The callback runs before dismiss(), while the sheet is still shown.
            callback.onConfirm()
            dismiss()
        }
    }

    interface Callback {
        fun onConfirm()
    }
}
