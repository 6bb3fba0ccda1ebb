/*
 * Keeps redrawing itself while a view animation runs, by invalidating after each draw. When
 * disabled it swaps its background for a fully transparent color, and it restores beforeBackground
 * when enabled again.
 */
package com.zaltevex.fawrypay.utils.loader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RelativeLayout

open class AnimatingRelativeLayout(context :Context, attrs :AttributeSet) :RelativeLayout(context, attrs) {

    private var animating = false
    private val disabledColor = Color.parseColor("#00FFFFFF")
    /**
     * Subclasses record the enabled-state background here; until then re-enabling applies 0.
     */
    internal var beforeBackground: Int =0

    override fun onAnimationEnd() {
        super.onAnimationEnd()
        animating = false
    }

    override fun onAnimationStart() {
        super.onAnimationStart()
        animating = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (animating) {
            invalidate()
        }
    }

    override fun setEnabled(@Suppress("LocalVariableName") enabled: Boolean) {
        super.setEnabled(enabled)
        setBackgroundColor(if (enabled) beforeBackground else disabledColor)
        invalidate()
    }
}
