/*
 * Gives each RecyclerView item fixed top, bottom, left and right offsets, and uses the larger edge
 * value on the first or last item depending on layoutMode. Mode 0 puts edge on the first item's
 * left side; mode 2 puts it on the first item's top and the last item's bottom. Any other mode
 * puts it only on the last item's bottom.
 */
package app.location

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingDecoration(private val top: Int, private val bottom: Int, private val left: Int, private val right: Int, private val edge: Int, private val layoutMode: Int) :
        RecyclerView.ItemDecoration() {
    /**
     * Left empty; the offsets come from the four-argument override below.
     */
    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        // -1 means the view has no adapter position, and its rect is left at zero.
        if (position != -1) {

            // lastItem is one less than state.itemCount.
            val lastItem = state.itemCount - 1

            // Example with top 4, bottom 4, left 8, right 8, edge 16, mode 2 and three items: item
            // 0 gets top 16, left 8, bottom 4, right 8; item 1 gets 4, 4, 8, 8; item 2 gets bottom
            // 16 and the regular values elsewhere.
            when {
                // The first match wins, so a single item in mode 0 or 2 takes this branch and
                // never gets the last-item edge.
                position == 0 && (layoutMode == 0 || layoutMode == 2) -> {
                    when (layoutMode) {
                        0 -> {
                            outRect.left = edge
                            outRect.top = top
                        }
                        2 -> {
                            outRect.left = left
                            outRect.top = edge
                        }
                    }

                    outRect.bottom = bottom
                    outRect.right = right
                }
                // In mode 0 the last item gets only the regular offsets; other modes put edge on
                // its bottom.
                position == lastItem -> when (layoutMode) {
                    0 -> {
                        outRect.top = top
                        outRect.bottom = bottom
                        outRect.left = left
                        outRect.right = right
                    }
                    else -> {
                        outRect.top = top
                        outRect.bottom = edge
                        outRect.left = left
                        outRect.right = right
                    }
                }
                else -> {
                    outRect.top = top
                    outRect.bottom = bottom
                    outRect.left = left
                    outRect.right = right
                }
            }
        }
    }


}
