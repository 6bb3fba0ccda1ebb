/*
 * Adds left-swipe action buttons to RecyclerView rows. While a row moves, ItemTouchHelper calls
 * onChildDraw, which caches the subclass's buttons per adapter position, stops the row at their
 * combined width and paints them in the gap. onSwiped records the open row. A touch listener on
 * the RecyclerView then sends the next touch to that row's buttons and closes the row. Closing
 * works by queueing positions in pendingRemoval and calling notifyItemChanged on each, so the row
 * is rebound and redrawn in place.
 */
package app.cards

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.LinkedList
import kotlin.math.abs

abstract class SwipeButtonsCallback(
    private val recyclerView: RecyclerView
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * -1 means no row is currently held open.
     */
    private var swipedPosition: Int = -1
    /**
     * Buttons are built once per adapter position and reused on later draws.
     */
    private val buttonsMap: MutableMap<Int, List<SwipeButton>> = mutableMapOf()
    private val pendingRemoval : UniqueIntList = UniqueIntList()

    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = View.OnTouchListener { _, event ->
        if (swipedPosition < 0) return@OnTouchListener false
        // Each button hit-tests the event against the rectangle it was last drawn in. Any touch,
        // inside a button or not, then closes the row, and the event is consumed.
        buttonsMap[swipedPosition]?.forEach { it.handleTouch(event) }
        pendingRemoval.add(swipedPosition)
        swipedPosition = -1
        flushPendingRemovals()
        return@OnTouchListener true
    }

    // Queue of positions that ignores duplicates
    class UniqueIntList:LinkedList<Int>(){
        /**
         * Duplicates are dropped, so a position is notified at most once per flush; contains is a
         * linear scan.
         */
        override fun add(element: Int): Boolean {
            return if (! this.contains(element))
                super.add(element)
            else false
        }
    }

    init {
        recyclerView.setOnTouchListener(touchListener)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position = viewHolder.adapterPosition
        // Opening a different row queues the previous one so it is redrawn closed.
        if (swipedPosition != position)
            pendingRemoval.add(swipedPosition)
        swipedPosition = position
        flushPendingRemovals()
    }

    abstract fun getButtons(position: Int): List<SwipeButton>

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val position = viewHolder.adapterPosition
        val isSwipeLeft = dX < 0

        var left = dX
        // 1 is ItemTouchHelper.ACTION_STATE_SWIPE; dragging never happens because the constructor
        // passes 0 drag flags.
        if (actionState == 1 && isSwipeLeft) {
            if (!buttonsMap.containsKey(position))
                buttonsMap[position] = getButtons(position)
            val buttons = buttonsMap[position] ?: return
            // With no buttons the method returns before super.onChildDraw, so the row is not
            // translated.
            if (buttons.isEmpty()) return
            // limit the swipe to the total width of the buttons
            left = Math.max(-totalButtonWidth(buttons), dX)
            // Button widths of 200 and 150 give a limit of -350: a dX of -500 is drawn at -350,
            // while -100 stays -100.
            drawButtons(c, buttons, viewHolder.itemView, left)
        }
        super.onChildDraw(c, recyclerView, viewHolder, left, dY, actionState, isCurrentlyActive)
    }

    private fun totalButtonWidth(buttons: List<SwipeButton>): Float = buttons.sumOf { it.buttonWidth.toDouble() }.toFloat()

    private fun drawButtons(c: Canvas, buttons: List<SwipeButton>, itemView: View, dX: Float) {
        var right = itemView.right
        buttons.forEach {
            // Each button gets a share of the exposed width in proportion to its own width. With
            // widths 200 and 150 and dX -175, the first button, placed at the right edge, gets 100
            // and the next gets 75.
            val width = it.buttonWidth / totalButtonWidth(buttons) * abs(dX)
            val left = right-width
            it.draw(c, RectF(left, itemView.top.toFloat(), right.toFloat(), itemView.bottom.toFloat()))
            // right is truncated to Int, so fractional widths can drop up to a pixel per button.
            right = left.toInt()
        }
    }

    private fun flushPendingRemovals() {
        while (!pendingRemoval.isEmpty()) {
            // poll takes positions in insertion order.
            val position = pendingRemoval.poll() ?: return
            recyclerView.adapter?.notifyItemChanged(position)
        }
    }

    class SwipeButton(
        private val context: Context,
        private val title: String,
        textSize: Float,
        private val colorRes: Int,
        private val clickListener: ButtonClickListener
    ) {

        /**
         * Scaled by display density, e.g. 14 at density 3.0 gives 42 pixels; the padding below is
         * not scaled.
         */
        private val textSize: Float = textSize * context.resources.displayMetrics.density
        private val padding: Float = 50f
        private var lastRect: RectF? = null
        val buttonWidth: Float

        init {
            val paint = Paint()
            paint.textSize = this.textSize
            paint.typeface = Typeface.DEFAULT_BOLD
            paint.textAlign = Paint.Align.LEFT
            val textBounds = Rect()
            paint.getTextBounds(title, 0, title.length, textBounds)
            // The width is the text's measured width plus 50 on each side, measured with the same
            // paint settings that draw uses.
            this.buttonWidth = textBounds.width() + 2 * padding
        }

        fun draw(canvas: Canvas, rect: RectF) {
            val paint = Paint()
            paint.color = ContextCompat.getColor(context, colorRes)
            canvas.drawRect(rect, paint)
            paint.color = ContextCompat.getColor(context, android.R.color.white)
            paint.textSize = this.textSize
            paint.typeface = Typeface.DEFAULT_BOLD
            paint.textAlign = Paint.Align.LEFT
            val textBounds = Rect()
            paint.getTextBounds(title, 0, title.length, textBounds)
            // This offset from rect.top places the text baseline so that the text bounds sit
            // centred vertically.
            val y = (rect.height() / 2 + textBounds.height() / 2 - textBounds.bottom).toFloat()
            canvas.drawText(title, rect.left + padding, rect.top + y, paint)
            // Kept for handleTouch; a button that has never been drawn ignores touches.
            lastRect = rect
        }

        fun handleTouch(event: MotionEvent) {
            lastRect?. let {
                if (it.contains(event.x, event.y)) {
                    clickListener.onClick()
                }
            }
        }
    }

    interface ButtonClickListener {
        fun onClick()
    }
}
