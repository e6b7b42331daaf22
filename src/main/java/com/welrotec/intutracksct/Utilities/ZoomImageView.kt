/*
 * Keeps two matrices. fit is recomputed whenever the size or the drawable changes. zoom starts as
 * a copy of fit and gathers pinch scaling and drag translation before it is set as the image
 * matrix. scale holds the total zoom relative to fit, so the 1x to 4x limit holds across separate
 * pinches. lastX and lastY follow the latest touch so each move pans by its own delta.
 */
package com.welrotec.intutracksct.Utilities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view the user can zoom with two fingers (1x to 4x) and pan while zoomed.
 */
class ZoomImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val fit = Matrix()
    private val zoom = Matrix()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f

    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The factor is clamped so the total zoom stays within 1 to 4. For example, at scale 3
            // a pinch of 1.5 yields 4/3, leaving scale at exactly 4.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, 4f) / scale
            scale *= factor
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            // On returning to 1x, the pan offset is discarded by copying fit back, which
            // re-centres the image.
            if (scale == 1f) zoom.set(fit)
            imageMatrix = zoom
            return true
        }
    })

    init {
        // The image matrix only takes effect with the MATRIX scale type.
        scaleType = ScaleType.MATRIX
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitImage()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        fitImage()
    }

    /** Fits the whole image in the view, centred, and drops any zoom. */
    private fun fitImage() {
        val d = drawable ?: return
        // Does nothing before layout, when width is 0, or for drawables without an intrinsic size.
        // onSizeChanged calls it again once a size exists.
        if (width == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        // The smaller ratio makes the whole image fit. For example, a 1000x500 image in a 400x400
        // view gets 0.4, and the resulting 400x200 image is shifted 100 down to centre it.
        val s = minOf(width.toFloat() / d.intrinsicWidth, height.toFloat() / d.intrinsicHeight)
        fit.setScale(s, s)
        fit.postTranslate((width - d.intrinsicWidth * s) / 2, (height - d.intrinsicHeight * s) / 2)
        scale = 1f
        zoom.set(fit)
        imageMatrix = zoom
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event first. Panning is skipped while it reports a pinch in
        // progress, so the two gestures do not stack.
        detector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = event.x; lastY = event.y }
            MotionEvent.ACTION_MOVE -> if (scale > 1f && !detector.isInProgress) {
                zoom.postTranslate(event.x - lastX, event.y - lastY)
                imageMatrix = zoom
                lastX = event.x
                lastY = event.y
            }
        }
        // Returning true keeps receiving the rest of each gesture's events.
        return true
    }
}
