package ui.main

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.n_2
import androidx.fragment.app.w_2
import java.lang.ref.WeakReference
import m1.g_2
import v1.d_2
import range.i_2

// Behavior 1: only the fragment of the current page is resumed
class MainPagerAdapter(context: Context, fragmentManager: n_2) : w_2(fragmentManager, 1) {

    /**
     * Held weakly so the adapter never keeps the context alive. Once the context is collected,
     * page titles come back null.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    override fun c(): Int = 2

    override fun e(position: Int): CharSequence? {
        val context = contextRef.get()
        return context?.getString(if (position == 0) g_2.P else g_2.O)
    }

    override fun p(position: Int): Fragment =
        if (position == 0) i_2.a() else d_2.a()

    companion object
}
