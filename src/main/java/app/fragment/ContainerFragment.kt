/*
 * Base fragment that empties its view cache once the view is destroyed. It can swap another
 * fragment into a container, passing arguments and pushing the swap onto the back stack.
 */
package app.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import java.util.HashMap

open class ContainerFragment : Fragment() {

    private var viewCache: HashMap<Any?, Any?>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun showFragment(fragment: Fragment, bundle: Bundle, container: Int) {
        fragment.arguments = bundle
        // The tag is the fragment's class name, so a lookup by tag can find the fragment by its
        // class.
        requireActivity().supportFragmentManager
            .beginTransaction()
            .replace(container, fragment, fragment.javaClass.name)
            .addToBackStack(null)
            .commit()
    }
}
