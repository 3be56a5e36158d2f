package com.example.administrator.sdsweather.customview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

/**
 * A one-line TextView whose text scrolls as a marquee; it is always taken as focused.
 */
class MarqueeTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
    }

    override fun isFocused() = true
}
