/*
 * Puts a view in a system overlay window that can be dragged and can snap to a side edge. The With
 * builder collects the modality, drag, snap and start position, and create copies them into the
 * window. show adds the wrapping DragLayout to the window manager with the layout params built
 * here. DragLayout writes its new position into those same params and pushes them with
 * updateViewLayout.
 */
package com.elrovia.led.debug.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Shows a view in an overlay window over the app. Built with
 * `FloatWindow.With(context, view).setModality(…).setMoveAble(…).setAutoAlign(…).setStartLocation(x, y).create()`.
 */
class FloatWindow private constructor(builder: With) {
    private val windowManager = builder.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val moveAble = builder.moveAble
    private val autoAlign = builder.autoAlign
    /**
     * The caller's view sits inside DragLayout, so every touch passes through it first, and
     * DragLayout is the view that gets added and moved.
     */
    private val layout = DragLayout(builder.context).apply { addView(builder.view) }
    private val params = WindowManager.LayoutParams().apply {
        // From Android O on, an overlay needs TYPE_APPLICATION_OVERLAY; older versions use the
        // deprecated phone type.
        type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        // Not modal: touches outside the window go to the app below it.
        flags = if (builder.modality) 0 else
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        format = PixelFormat.TRANSLUCENT
        // Top-start gravity makes x and y offsets from the screen's top-left corner, which the
        // drag and snap arithmetic relies on.
        gravity = Gravity.TOP or Gravity.START
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        x = builder.x
        y = builder.y
    }

    fun show() {
        windowManager.addView(layout, params)
    }

    /**
     * Defaults are modal, fixed in place, no snapping, and placed at (0,0).
     */
    class With(val context: Context, val view: View) {
        var modality = true
        var moveAble = false
        var autoAlign = false
        var x = 0
        var y = 0

        fun setModality(modality: Boolean) = apply { this.modality = modality }
        fun setMoveAble(moveAble: Boolean) = apply { this.moveAble = moveAble }
        fun setAutoAlign(autoAlign: Boolean) = apply { this.autoAlign = autoAlign }
        fun setStartLocation(x: Int, y: Int) = apply { this.x = x; this.y = y }
        fun create() = FloatWindow(this)
    }

    /**
     * Takes a touch over from its children once the finger has moved past the touch slop, so a
     * drag moves the window while a tap still clicks.
     */
    private inner class DragLayout(context: Context) : FrameLayout(context) {
        private val slop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var startX = 0
        private var startY = 0

        /**
         * Records the finger and window positions on every down, even when a child ends up taking
         * the touch, so that a later move can be measured from them.
         */
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                downX = ev.rawX
                downY = ev.rawY
                startX = params.x
                startY = params.y
            }
            // With a slop of 8, a move 10 px to the right returns true, so the rest of the gesture
            // comes to onTouchEvent; a 5 px move leaves the touch with the child.
            return moveAble && ev.action == MotionEvent.ACTION_MOVE &&
                (abs(ev.rawX - downX) > slop || abs(ev.rawY - downY) > slop)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(ev: MotionEvent): Boolean {
            if (!moveAble) return false
            if (ev.action == MotionEvent.ACTION_MOVE) {
                // The new position is the start position plus the finger's travel in raw screen
                // coordinates, so it does not depend on where the moving layout is. A down at
                // (5,5) and a move to (105,205) shift the window by (100,200).
                params.x = startX + (ev.rawX - downX).toInt()
                params.y = startY + (ev.rawY - downY).toInt()
                windowManager.updateViewLayout(this, params)
            } else if (ev.action == MotionEvent.ACTION_UP && autoAlign) {
                // Snaps to the nearer side edge.
                val screenWidth = resources.displayMetrics.widthPixels
                // Compares the window's centre with the screen's centre. On a 1080 px screen, a
                // 200 px window at x=300 has its centre at 400, which is below 540, so x becomes
                // 0; at x=500 its centre is 600, so x becomes 880.
                params.x = if (params.x + width / 2 < screenWidth / 2) 0 else screenWidth - width
                windowManager.updateViewLayout(this, params)
            }
            // Claims the event while dragging, so the rest of the gesture keeps arriving here.
            return true
        }
    }
}
