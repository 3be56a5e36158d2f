package com.example.administrator.sdsweather.customview.RainView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Draws rain drops while its rain runs, moving them down a little each frame.
 */
class DynamicWeatherView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /** Each drop's x and y as fractions of the view's size. */
    private val drops = Array(80) { floatArrayOf(Math.random().toFloat(), Math.random().toFloat()) }
    private val paint = Paint().apply { color = Color.argb(160, 255, 255, 255); strokeWidth = 3f }
    var isRaining = false
        private set

    fun startRain() {
        isRaining = true
        invalidate()
    }

    fun stopRain() {
        isRaining = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!isRaining) return
        for (drop in drops) {
            drop[1] = (drop[1] + 0.02f) % 1f
            canvas.drawLine(drop[0] * width, drop[1] * height, drop[0] * width - 4, drop[1] * height + 24, paint)
        }
        postInvalidateOnAnimation()
    }
}
