/*
 * Draws an indeterminate circular loader one step per draw, since onDraw always invalidates. First
 * a half-opaque disc grows to fill the view, then a transparent hole grows inside it, pauses at a
 * 4 dp ring for about 50 frames and widens until the disc is gone. From that pause on, an opaque
 * wedge clipped to the same ring grows, shrinks and rotates. The layout's background attribute
 * becomes the drawing color.
 */
package com.zaltevex.fawrypay.utils.loader

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics

open class ProgressBarCircularIndeterminate(context :Context, attrs :AttributeSet) :AnimatingRelativeLayout(context, attrs) {

    private var radius = 0f
    private var holeRadius = 0f
    private var fillStep = 0
    private var growthDone = false
    private var arcSweep = 1
    private var rotation = 0f
    private var arcStart = 0
    private var arcMark = 0
    private var color = Color.parseColor("#FFFFFF")

    init {
        setAttributes(attrs)
    }

    private fun drawExpandingPhase(canvas: Canvas) {
        // Integer division: in a 101 px wide view the disc stops growing at radius 50.
        if (radius < width/2) {
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = translucentColor

            radius =
                if (radius >= width / 2) width.toFloat() / 2
                        else radius + 1

            canvas.drawCircle((width/2).toFloat(), (height/2).toFloat(), radius, paint)
        } else {
            // Composing on an offscreen bitmap lets the CLEAR hole erase only the disc, not what
            // the canvas already holds.
            val img = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
            val holder = Canvas(img)

            val paint1 = Paint()
            paint1.isAntiAlias = true
            paint1.color = translucentColor
            holder.drawCircle((width / 2).toFloat(), (height / 2).toFloat(), (height / 2).toFloat(), paint1)

            val paint2 = Paint()
            paint2.isAntiAlias = true
            paint2.color = resources.getColor(android.R.color.transparent)
            paint2.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

            // If 4 dp is 11 px and width is 100, the hole grows to 39, holds while fillStep counts
            // to 50, then grows to 50.
            holeRadius =
                if(fillStep >= 50) {
                    if (holeRadius >= width / 2) {
                        width.toFloat() / 2
                    } else {
                        holeRadius + 1
                    }
                } else {
                    if (holeRadius >= width / 2 - dpToPx(4, resources)) {
                        width.toFloat() / 2 - dpToPx(4, resources)
                    } else {
                        holeRadius + 1
                    }
                }
            holder.drawCircle((width/2).toFloat(), (height/2).toFloat(), holeRadius, paint2)
            canvas.drawBitmap(img, 0F, 0F, Paint())
            if (holeRadius >= width/2-dpToPx(4, resources)) {
                ++fillStep
            }
            // Ending growth stops this phase, while the positive fillStep keeps the spinning phase
            // running.
            if (holeRadius >= width/2) {
                growthDone = true
            }
        }
    }

    // Grows the arc sweep, then shrinks it while advancing its start, rotating the whole arc each frame.
    private fun drawSpinningArc(canvas :Canvas) {
        // From the start state the sweep grows 1, 7, … to 295. The start then advances 6 while the
        // sweep shrinks 6, holding the far end at 295, until the start reaches 294 with sweep 1.
        // The mark moves there and the cycle repeats.
        if (arcStart == arcMark) {
            arcSweep += 6
        }
        if (arcSweep < 290 && arcStart <= arcMark) {
    
        } else {
            arcStart += 6
            arcSweep -= 6
        }
        if (arcStart > arcMark + 290) {
            arcMark = arcStart
            arcStart = arcMark
            arcSweep = 1
        }
        rotation += 4F

        canvas.rotate(rotation, (width/2).toFloat(), (height/2).toFloat())
        val img = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
        val holder = Canvas(img)

        val paint1 = Paint()
        paint1.isAntiAlias = true
        paint1.color = color
        holder.drawArc(RectF(0F, 0F, width.toFloat(), height.toFloat()), arcStart.toFloat(), arcSweep.toFloat(), true, paint1)

        val paint2 = Paint()
        paint2.isAntiAlias = true
        paint2.color = resources.getColor(android.R.color.transparent)
        paint2.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        // Clearing all but the outer 4 dp turns the pie wedge into a segment of the ring.
        holder.drawCircle((width/2).toFloat(), (height/2).toFloat(), (width/2 - dpToPx(4, resources)).toFloat(), paint2)
        canvas.drawBitmap(img, 0F, 0F, Paint())
    }

    /**
     * Scales by horizontal physical dpi over 160, so 4 dp at xdpi 320 gives 8 px.
     */
    fun dpToPx(i: Int, resources: Resources): Int {
        val metrics=resources.displayMetrics
        return Math.round((i.toFloat() * (metrics?.xdpi!! / DisplayMetrics.DENSITY_DEFAULT)))
    }

    // The arc color at half opacity.
    protected val translucentColor: Int
        protected get() {
            // White gives argb(128, 255, 255, 255); any alpha already in color is dropped.
            val red = color shr 16 and 0xff
            val green = color shr 8 and 0xff
            val blue = color shr 0 and 0xff
            return Color.argb(128, red, green, blue)
        }

    /**
     * During the ring's pause and dissolve, both phases draw in the same frame.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!growthDone) {
            drawExpandingPhase(canvas)
        }
        if (fillStep > 0) {
            drawSpinningArc(canvas)
        }
        invalidate()
    }

    protected fun setAttributes(attrs: AttributeSet) {
        minimumHeight = dpToPx(32, resources)
        minimumWidth = dpToPx(32, resources)
        var backgroundColor = -1
        // A resource reference wins, then a literal color; with neither, the color falls back to
        // opaque black.
        val backgroundId =
            attrs.getAttributeResourceValue(ANDROID_NAMESPACE, "background", -1)
        if (backgroundId != -1) {
            backgroundColor = resources.getColor(backgroundId)
        } else {
            backgroundColor = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "background", -1)
            if (backgroundColor == -1) {
                backgroundColor = Color.parseColor("#000000")
            }
        }
        setBackgroundColor(backgroundColor)
        minimumHeight = dpToPx(32, resources)
    }

    /**
     * The view's own background stays transparent and the value becomes the drawing color. When
     * AnimatingRelativeLayout is disabled it passes its transparent color here, hiding the loader
     * while beforeBackground keeps the color for re-enabling.
     */
    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(resources.getColor(android.R.color.transparent))
        if (isEnabled) {
            beforeBackground = color
        }
        this.color = color
    }

    companion object {
        private val ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android"
    }

}
